/*
 * Sets this Reflector's target class to android.os.Looper, loaded with Class.forName.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class ReflectionHelper2 extends Reflector
{
  private Object looper = null;

  public ReflectionHelper2()
  {
    setTargetClass("android.os.Looper");
  }
}
