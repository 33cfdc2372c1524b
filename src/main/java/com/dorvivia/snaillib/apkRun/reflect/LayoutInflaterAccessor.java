/*
 * Wraps one object so that its fields can be read by name, searching from its own class upward.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class LayoutInflaterAccessor extends Reflector
{
  private Object target;

  public LayoutInflaterAccessor(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }
}
