package com.dorvivia.snaillib.apkRun.reflect;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

/**
 * Creates a Service and drives it by reflection. Lookups start at the service's own class and walk
 * up, so methods declared by Service are reachable.
 */
public class ServiceAccessor extends Reflector
{
  private Object target = null;

  public ServiceAccessor(ClassLoader paramClassLoader)
  {
    super(paramClassLoader);
  }

  public ServiceAccessor(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }


  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }

  public final void createTarget()
  {
    this.target = createInstance(null, null);
  }

  /**
   * Types must equal the declared attach signature exactly. paramObject1 must be an ActivityThread
   * or null, or the call fails silently.
   */
  public final void attach(Context paramContext, Object paramObject1, String paramString, IBinder paramIBinder, Application paramApplication, Object paramObject2)
  {
    Class[] arrayOfClass = { Context.class, ActivityThread.class, String.class, IBinder.class, Application.class, Object.class };
    Object[] arrayOfObject = { paramContext, paramObject1, paramString, paramIBinder, paramApplication, paramObject2 };
    invokeMethod(this.target, "attach", arrayOfClass, arrayOfObject);
  }

  /**
   * The service's class or a superclass must declare attachRunData with exactly these three
   * parameter types.
   */
  public final void attachRunData(PackageRuntime packageRuntime, ServiceAccessor serviceAccessor, Context paramContext)
  {
    Class[] arrayOfClass = {PackageRuntime.class, ServiceAccessor.class, Context.class};
    Object[] arrayOfObject = {packageRuntime, serviceAccessor, paramContext};
    invokeMethod(this.target, "attachRunData", arrayOfClass, arrayOfObject);
  }

  public final void setField(String paramString, Object paramObject)
  {
    putField(this.target, paramString, paramObject);
  }

  /**
   * Returns null before createTarget, or after a failed construction.
   */
  public final Service getService()
  {
    return (Service)this.target;
  }
}
