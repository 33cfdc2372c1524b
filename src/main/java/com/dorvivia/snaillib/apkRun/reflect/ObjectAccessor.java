package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

/**
 * Forwards lifecycle and input calls to an Activity-like target by method name. Lookups start at
 * the superclass of the target's class. Method.invoke dispatches virtually, so an override
 * declared in the target class still runs, as long as some superclass declares the method.
 */
public class ObjectAccessor extends Reflector
{
  //目标对象
  private Object target = null;

  /**
   * With this constructor, targetClass stays unset until setTargetClass is called. createTarget
   * depends on it.
   */
  public ObjectAccessor(ClassLoader paramClassLoader)
  {
    super(paramClassLoader);
    setSuperLookup(true);
  }

  public ObjectAccessor(Object paramObject)
  {
    setSuperLookup(true);
    setTarget(paramObject);
    this.target = paramObject;
  }

  /**
   * Needs a no-argument constructor declared on the target class. On failure target stays null,
   * and forwarded calls then return null or false.
   */
  public final void createTarget()
  {
    this.target = createInstance(null, null);
  }

  public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Types must match the declared signature exactly. A primitive int parameter needs
    // Integer.TYPE, not Integer.class.
    Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, Intent.class };
    Object[] arrayOfObject = { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), paramIntent };
    invokeMethod(this.target, "onActivityResult", arrayOfClass, arrayOfObject);
  }

  public final void onChildTitleChanged(Activity paramActivity, CharSequence paramCharSequence)
  {
    Class[] arrayOfClass = { Activity.class, CharSequence.class };
    Object[] arrayOfObject = { paramActivity, paramCharSequence };
    invokeMethod(this.target, "onChildTitleChanged", arrayOfClass, arrayOfObject);
  }

  public final void attachBaseContext(Context paramContext)
  {
    Class[] arrayOfClass = { Context.class };
    Object[] arrayOfObject = { paramContext };
    invokeMethod(this.target, "attachBaseContext", arrayOfClass, arrayOfObject);
  }

  public final void onNewIntent(Intent paramIntent)
  {
    Class[] arrayOfClass = { Intent.class };
    Object[] arrayOfObject = { paramIntent };
    invokeMethod(this.target, "onNewIntent", arrayOfClass, arrayOfObject);
  }

  public final void onCreate(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "onCreate", arrayOfClass, arrayOfObject);
  }

  /**
   * Some class above the target's own class must declare attachRunData with exactly these four
   * parameter types, or the call does nothing.
   */
  public final void attachRunData(PackageRuntime paramPackageRuntime, ObjectAccessor paramObjectAccessor1, ObjectAccessor paramObjectAccessor2, Context paramContext)
  {
    Class[] arrayOfClass = { PackageRuntime.class, ObjectAccessor.class, ObjectAccessor.class, Context.class };
    Object[] arrayOfObject = { paramPackageRuntime, paramObjectAccessor1, paramObjectAccessor2, paramContext };
    invokeMethod(this.target, "attachRunData", arrayOfClass, arrayOfObject);
  }

  /**
   * Finds only methods that take no parameters.
   */
  public final void callMethod(String paramString)
  {
    invokeMethod(this.target, paramString, null, null);
  }

  /**
   * Returns false when the method is missing, throws or returns null.
   */
  public final boolean invokeMotionMethod(String paramString, MotionEvent paramMotionEvent)
  {
    Class[] arrayOfClass = { MotionEvent.class };
    Object[] arrayOfObject = { paramMotionEvent };
    Boolean localBoolean = (Boolean)invokeMethod(this.target, paramString, arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final void setField(String paramString, Object paramObject)
  {
    putField(this.target, paramString, paramObject);
  }

  public final void setIntField(String paramString, int paramInt)
  {
    putInt(this.target, paramString, paramInt);
  }

  /**
   * The method named paramString must take exactly (int, KeyEvent).
   */
  public final boolean invokeKeyMethod(String paramString, int paramInt, KeyEvent paramKeyEvent)
  {
    Class[] arrayOfClass = { Integer.TYPE, KeyEvent.class };
    Object[] arrayOfObject = { Integer.valueOf(paramInt), paramKeyEvent };
    Boolean localBoolean = (Boolean)invokeMethod(this.target, paramString, arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final boolean onKeyMultiple(int paramInt1, int paramInt2, KeyEvent paramKeyEvent)
  {
    Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, KeyEvent.class };
    Object[] arrayOfObject = { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), paramKeyEvent };
    Boolean localBoolean = (Boolean)invokeMethod(this.target, "onKeyMultiple", arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  /**
   * Returns null before createTarget succeeds.
   */
  public final Activity getActivity()
  {
    return (Activity)this.target;
  }

  public final Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }

  public final void onPostCreate(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "onPostCreate", arrayOfClass, arrayOfObject);
  }

  public final int getIntField(String paramString)
  {
    return readInt(this.target, paramString);
  }

  public final void onSaveInstanceState(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "onSaveInstanceState", arrayOfClass, arrayOfObject);
  }

  public final void onRestoreInstanceState(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "onRestoreInstanceState", arrayOfClass, arrayOfObject);
  }

  public final boolean getBooleanField(String paramString)
  {
    return readBoolean(this.target, paramString);
  }

  public final void saveManagedDialogs(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "saveManagedDialogs", arrayOfClass, arrayOfObject);
  }

  public final void restoreManagedDialogs(Bundle paramBundle)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { paramBundle };
    invokeMethod(this.target, "restoreManagedDialogs", arrayOfClass, arrayOfObject);
  }
}
