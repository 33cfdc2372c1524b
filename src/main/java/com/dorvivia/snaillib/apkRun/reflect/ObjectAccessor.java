/*
 * Drives an activity-like object through reflection. It forwards lifecycle callbacks, state saving
 * and restoring, managed dialogs, key and touch events, and field access to one target. Both
 * constructors turn superLookup on, so every lookup starts at the superclass of the target's
 * class. The target is either passed in or built by createTarget from the class set on this
 * Reflector. Failed lookups are not thrown: a missing method does nothing, and event methods that
 * return boolean then report false.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

public class ObjectAccessor extends Reflector
{
  //目标对象
  private Object target = null;

  /**
   * Stores the loader for setTargetClass. No target class or target exists until setTargetClass
   * and then createTarget have run.
   */
  public ObjectAccessor(ClassLoader classLoader)
  {
    super(classLoader);
    setSuperLookup(true);
  }

  /**
   * Lookups begin one class above the target's class, so a member declared only on the target's
   * own class is not found. A public or protected override still runs, because Method.invoke
   * dispatches virtually.
   */
  public ObjectAccessor(Object target)
  {
    setSuperLookup(true);
    setTarget(target);
    this.target = target;
  }

  /**
   * Needs a target class to have been set. Without one, createInstance fails, the target becomes
   * null, and later calls reach nothing.
   */
  public final void createTarget()
  {
    this.target = createInstance(null, null);
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // int parameters are described with Integer.TYPE, not Integer.class, because getDeclaredMethod
    // matches parameter types exactly.
    Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, Intent.class };
    Object[] arrayOfObject = { Integer.valueOf(requestCode), Integer.valueOf(resultCode), data };
    invokeMethod(this.target, "onActivityResult", arrayOfClass, arrayOfObject);
  }

  public final void onChildTitleChanged(Activity childActivity, CharSequence title)
  {
    Class[] arrayOfClass = { Activity.class, CharSequence.class };
    Object[] arrayOfObject = { childActivity, title };
    invokeMethod(this.target, "onChildTitleChanged", arrayOfClass, arrayOfObject);
  }

  public final void attachBaseContext(Context base)
  {
    Class[] arrayOfClass = { Context.class };
    Object[] arrayOfObject = { base };
    invokeMethod(this.target, "attachBaseContext", arrayOfClass, arrayOfObject);
  }

  public final void onNewIntent(Intent intent)
  {
    Class[] arrayOfClass = { Intent.class };
    Object[] arrayOfObject = { intent };
    invokeMethod(this.target, "onNewIntent", arrayOfClass, arrayOfObject);
  }

  public final void onCreate(Bundle savedInstanceState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { savedInstanceState };
    invokeMethod(this.target, "onCreate", arrayOfClass, arrayOfObject);
  }

  public final void attachRunData(PackageRuntime runtime, ObjectAccessor hostAccessor, ObjectAccessor activityAccessor, Context context)
  {
    // Some class in the chain must declare attachRunData with exactly these four parameter types;
    // otherwise nothing is called.
    Class[] arrayOfClass = { PackageRuntime.class, ObjectAccessor.class, ObjectAccessor.class, Context.class };
    Object[] arrayOfObject = { runtime, hostAccessor, activityAccessor, context };
    invokeMethod(this.target, "attachRunData", arrayOfClass, arrayOfObject);
  }

  public final void callMethod(String name)
  {
    // Null parameter types match only a method with no arguments, and any return value is dropped.
    invokeMethod(this.target, name, null, null);
  }

  public final boolean invokeMotionMethod(String name, MotionEvent event)
  {
    Class[] arrayOfClass = { MotionEvent.class };
    Object[] arrayOfObject = { event };
    // invoke boxes a boolean result into Boolean. Null means the method was missing or failed, and
    // is reported as false. A method that returns a value of another type makes this cast throw
    // ClassCastException.
    Boolean localBoolean = (Boolean)invokeMethod(this.target, name, arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final void setField(String name, Object value)
  {
    putField(this.target, name, value);
  }

  public final void setIntField(String name, int value)
  {
    // Field.setInt rejects a field that cannot hold an int; that error is swallowed and the field
    // stays unchanged.
    putInt(this.target, name, value);
  }

  /**
   * The named method must take exactly (int, KeyEvent).
   */
  public final boolean invokeKeyMethod(String name, int keyCode, KeyEvent event)
  {
    Class[] arrayOfClass = { Integer.TYPE, KeyEvent.class };
    Object[] arrayOfObject = { Integer.valueOf(keyCode), event };
    Boolean localBoolean = (Boolean)invokeMethod(this.target, name, arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
  {
    Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, KeyEvent.class };
    // For example, keyCode 29 with repeatCount 3 is passed as (29, 3, event) to a method declared
    // (int, int, KeyEvent).
    Object[] arrayOfObject = { Integer.valueOf(keyCode), Integer.valueOf(repeatCount), event };
    Boolean localBoolean = (Boolean)invokeMethod(this.target, "onKeyMultiple", arrayOfClass, arrayOfObject);
    if (localBoolean == null)
      return false;
    return localBoolean.booleanValue();
  }

  public final Activity getActivity()
  {
    // Returns null if createTarget failed, and throws ClassCastException if the target is not an
    // Activity.
    return (Activity)this.target;
  }

  public final Object getField(String name)
  {
    return readField(this.target, name);
  }

  public final void onPostCreate(Bundle savedInstanceState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { savedInstanceState };
    invokeMethod(this.target, "onPostCreate", arrayOfClass, arrayOfObject);
  }

  public final int getIntField(String name)
  {
    // Gives 0 both for a missing field and for a field that holds 0, so callers cannot tell the
    // two apart.
    return readInt(this.target, name);
  }

  public final void onSaveInstanceState(Bundle outState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { outState };
    invokeMethod(this.target, "onSaveInstanceState", arrayOfClass, arrayOfObject);
  }

  public final void onRestoreInstanceState(Bundle savedInstanceState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { savedInstanceState };
    invokeMethod(this.target, "onRestoreInstanceState", arrayOfClass, arrayOfObject);
  }

  public final boolean getBooleanField(String name)
  {
    // As with getIntField, false is returned both for a missing field and for a field that holds
    // false.
    return readBoolean(this.target, name);
  }

  public final void saveManagedDialogs(Bundle outState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { outState };
    // getDeclaredMethod also finds non-public methods, and invokeMethod calls setAccessible, so
    // methods of any visibility up the chain can be reached.
    invokeMethod(this.target, "saveManagedDialogs", arrayOfClass, arrayOfObject);
  }

  public final void restoreManagedDialogs(Bundle savedInstanceState)
  {
    Class[] arrayOfClass = { Bundle.class };
    Object[] arrayOfObject = { savedInstanceState };
    invokeMethod(this.target, "restoreManagedDialogs", arrayOfClass, arrayOfObject);
  }
}
