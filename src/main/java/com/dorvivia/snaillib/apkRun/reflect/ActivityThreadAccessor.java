/*
 * Wraps one object so that its fields can be read and written by name. The search starts at the
 * object's own class and continues up through its superclasses.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class ActivityThreadAccessor extends Reflector
{
  private Object target;

  public ActivityThreadAccessor(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }

  public final void setField(String paramString, Object paramObject)
  {
    putField(this.target, paramString, paramObject);
  }
}
