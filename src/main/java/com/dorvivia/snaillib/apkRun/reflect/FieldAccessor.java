/*
 * Holds one target object, either passed in or built with a no-argument constructor. It reads and
 * writes that object's fields by name, including boolean fields, and can return it as a
 * BroadcastReceiver.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.BroadcastReceiver;

public final class FieldAccessor extends Reflector
{
  private Object target = null;

  public FieldAccessor(ClassLoader paramClassLoader)
  {
    super(paramClassLoader);
  }

  public FieldAccessor(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  /**
   * Uses the class set by setTarget or setTargetClass. The ClassLoader constructor sets neither,
   * so setTargetClass must run first; otherwise the target stays null.
   */
  public final void createTarget()
  {
    this.target = createInstance(null, null);
  }

  public final void setField(String paramString, Object paramObject)
  {
    putField(this.target, paramString, paramObject);
  }

  public final void setBooleanField(String paramString, boolean paramBoolean)
  {
    putBoolean(this.target, paramString, paramBoolean);
  }

  public final boolean getBooleanField(String paramString)
  {
    return readBoolean(this.target, paramString);
  }

  public final BroadcastReceiver getReceiver()
  {
    return (BroadcastReceiver)this.target;
  }

  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }
}
