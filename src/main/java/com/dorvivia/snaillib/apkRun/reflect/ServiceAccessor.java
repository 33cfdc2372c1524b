/*
 * Creates or wraps a Service object and drives it by reflection. attach hands it a context,
 * thread, class name, token, application and activity manager; attachRunData hands it runtime
 * data. Unlike ObjectAccessor, superLookup stays off, so methods and fields are searched from the
 * target's own class upward.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

public class ServiceAccessor extends Reflector
{
  private Object target = null;

  public ServiceAccessor(ClassLoader classLoader)
  {
    super(classLoader);
  }

  public ServiceAccessor(Object target)
  {
    setTarget(target);
    this.target = target;
  }


  public final Object getField(String name)
  {
    return readField(this.target, name);
  }

  public final void createTarget()
  {
    // When built from a ClassLoader, this needs setTargetClass first. A failed construction leaves
    // the target null, so later calls reach nothing.
    this.target = createInstance(null, null);
  }

  /**
   * Types must equal the declared attach signature exactly. thread must be an ActivityThread
   * or null, or the call fails silently.
   */
  public final void attach(Context context, Object thread, String className, IBinder token, Application application, Object activityManager)
  {
    Class[] arrayOfClass = { Context.class, ActivityThread.class, String.class, IBinder.class, Application.class, Object.class };
    Object[] arrayOfObject = { context, thread, className, token, application, activityManager };
    invokeMethod(this.target, "attach", arrayOfClass, arrayOfObject);
  }

  public final void attachRunData(PackageRuntime packageRuntime, ServiceAccessor serviceAccessor, Context context)
  {
    // Some class in the chain must declare attachRunData with exactly (PackageRuntime,
    // ServiceAccessor, Context); otherwise the call does nothing.
    Class[] arrayOfClass = {PackageRuntime.class, ServiceAccessor.class, Context.class};
    Object[] arrayOfObject = {packageRuntime, serviceAccessor, context};
    invokeMethod(this.target, "attachRunData", arrayOfClass, arrayOfObject);
  }

  public final void setField(String name, Object value)
  {
    putField(this.target, name, value);
  }

  public final Service getService()
  {
    // Returns null if createTarget failed, and throws ClassCastException if the target is not a
    // Service.
    return (Service)this.target;
  }
}
