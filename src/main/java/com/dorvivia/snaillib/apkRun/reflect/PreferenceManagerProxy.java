/*
 * Builds a PreferenceManager through a constructor declared (Activity, int), then forwards screen
 * inflation, activity results, new intents and named no-argument calls to it. superLookup stays
 * off, so methods are searched from PreferenceManager itself upward.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Drives a PreferenceManager through methods reached by reflection. Every call except
 * createManager needs manager to be set first. With a null manager, the forwarding calls return
 * null, false or do nothing.
 */
public final class PreferenceManagerProxy extends Reflector
{
    private Object manager = null;

    public PreferenceManagerProxy()
    {
        setTargetClass("android.preference.PreferenceManager");
    }

    public final PreferenceScreen getPreferenceScreen()
    {
        return (PreferenceScreen)invokeMethod(this.manager, "getPreferenceScreen", null, null);
    }

    public final PreferenceScreen inflateFromIntent(Intent intent, PreferenceScreen rootPreferences)
    {
        Class[] arrayOfClass = { Intent.class, PreferenceScreen.class };
        Object[] arrayOfObject = { intent, rootPreferences };
        // Both parameter types must match the declared method exactly; a subclass of Intent is
        // described as Intent here, so the lookup still matches.
        return (PreferenceScreen)invokeMethod(this.manager, "inflateFromIntent", arrayOfClass, arrayOfObject);
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data)
    {
        Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, Intent.class };
        Object[] arrayOfObject = { Integer.valueOf(requestCode), Integer.valueOf(resultCode), data };
        // The two ints are typed as Integer.TYPE so that the exact (int, int, Intent) signature is
        // found.
        invokeMethod(this.manager, "dispatchActivityResult", arrayOfClass, arrayOfObject);
    }

    public final void createManager(Activity activity, int firstRequestCode)
    {
        // If no constructor has exactly (Activity, int), or if it throws, createInstance returns
        // null and manager stays null.
        this.manager = createInstance(new Class[] { Activity.class, Integer.TYPE }, new Object[] { activity, Integer.valueOf(firstRequestCode) });
    }

    public final void dispatchNewIntent(Intent intent)
    {
        Class[] arrayOfClass = { Intent.class };
        Object[] arrayOfObject = { intent };
        invokeMethod(this.manager, "dispatchNewIntent", arrayOfClass, arrayOfObject);
    }

    public final void callMethod(String name)
    {
        // Only a method with no arguments and this name is found, and its result is dropped.
        invokeMethod(this.manager, name, null, null);
    }

    public final boolean setPreferences(PreferenceScreen preferenceScreen)
    {
        Class[] arrayOfClass = { PreferenceScreen.class };
        Object[] arrayOfObject = { preferenceScreen };
        // Boolean.TRUE.equals treats a null result from a missing or failed call as false, without
        // the cast the other wrappers need.
        return Boolean.TRUE.equals(invokeMethod(this.manager, "setPreferences", arrayOfClass, arrayOfObject));
    }

    public final PreferenceManager getManager()
    {
        // Returns null until createManager has succeeded.
        return (PreferenceManager)this.manager;
    }
}
