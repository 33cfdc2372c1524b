/*
 * Wraps one object so that its fields, searched from its own class upward, can be assigned by
 * name. A missing field or a rejected value is ignored.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class WindowFieldAccessor extends Reflector
{
  private Object target;

  public WindowFieldAccessor(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  public final void setField(String paramString, Object paramObject)
  {
    putField(this.target, paramString, paramObject);
  }
}
