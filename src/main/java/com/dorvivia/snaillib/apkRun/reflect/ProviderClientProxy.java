/*
 * Calls a target object's acquireProvider, acquireExistingProvider, acquireUnstableProvider and
 * releaseProvider methods by reflection, casting the acquired results to IContentProvider.
 * superLookup is on, so the search starts at the superclass of the target's class. A missing
 * method or a failed call gives null, or false from releaseProvider.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.Context;
import android.content.IContentProvider;

public final class ProviderClientProxy extends Reflector
{
  private Object target = null;

  public ProviderClientProxy(Object target)
  {
    setSuperLookup(true);
    setTarget(target);
    this.target = target;
  }

  public final IContentProvider acquireProvider(Context context, String name)
  {
    Class[] arrayOfClass = { Context.class, String.class };
    Object[] arrayOfObject = { context, name };
    //执行目标方法
    return (IContentProvider)invokeMethod(this.target, "acquireProvider", arrayOfClass, arrayOfObject);
  }

  public final boolean releaseProvider(IContentProvider provider)
  {
    Class[] arrayOfClass = { IContentProvider.class };
    Object[] arrayOfObject = { provider };
    // The boolean result arrives boxed; null from a missing or failed call becomes false.
    Boolean localBoolean = (Boolean)invokeMethod(this.target, "releaseProvider", arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final IContentProvider acquireExistingProvider(Context context, String name)
  {
    Class[] arrayOfClass = { Context.class, String.class };
    Object[] arrayOfObject = { context, name };
    return (IContentProvider)invokeMethod(this.target, "acquireExistingProvider", arrayOfClass, arrayOfObject);
  }

  public final IContentProvider acquireUnstableProvider(Context context, String name)
  {
    Class[] arrayOfClass = { Context.class, String.class };
    Object[] arrayOfObject = { context, name };
    // Uses the same (Context, String) signature as acquireProvider, and the declared method must
    // match it exactly.
    return (IContentProvider)invokeMethod(this.target, "acquireUnstableProvider", arrayOfClass, arrayOfObject);
  }
}
