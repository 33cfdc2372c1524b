/*
 * Wraps one object so that its fields can be read by name, searching from its class upward.
 * Because it is a Reflector, it can also invoke the object's methods.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class ElementHolder extends Reflector
{
  private Object target;

  public ElementHolder(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }
}
