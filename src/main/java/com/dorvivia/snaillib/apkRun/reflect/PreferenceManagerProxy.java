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

    /**
     * Parameter types must be exactly (Intent, PreferenceScreen).
     */
    public final PreferenceScreen inflateFromIntent(Intent paramIntent, PreferenceScreen paramPreferenceScreen)
    {
        Class[] arrayOfClass = { Intent.class, PreferenceScreen.class };
        Object[] arrayOfObject = { paramIntent, paramPreferenceScreen };
        return (PreferenceScreen)invokeMethod(this.manager, "inflateFromIntent", arrayOfClass, arrayOfObject);
    }

    public final void dispatchActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        Class[] arrayOfClass = { Integer.TYPE, Integer.TYPE, Intent.class };
        Object[] arrayOfObject = { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), paramIntent };
        invokeMethod(this.manager, "dispatchActivityResult", arrayOfClass, arrayOfObject);
    }

    /**
     * Reaches the (Activity, int) constructor even when it is not public. manager stays null if
     * construction fails.
     */
    public final void createManager(Activity activity, int paramInt)
    {
        this.manager = createInstance(new Class[] { Activity.class, Integer.TYPE }, new Object[] { activity, Integer.valueOf(paramInt) });
    }

    public final void dispatchNewIntent(Intent paramIntent)
    {
        Class[] arrayOfClass = { Intent.class };
        Object[] arrayOfObject = { paramIntent };
        invokeMethod(this.manager, "dispatchNewIntent", arrayOfClass, arrayOfObject);
    }

    /**
     * Finds only methods that take no parameters.
     */
    public final void callMethod(String paramString)
    {
        invokeMethod(this.manager, paramString, null, null);
    }

    public final boolean setPreferences(PreferenceScreen paramPreferenceScreen)
    {
        Class[] arrayOfClass = { PreferenceScreen.class };
        Object[] arrayOfObject = { paramPreferenceScreen };
        return Boolean.TRUE.equals(invokeMethod(this.manager, "setPreferences", arrayOfClass, arrayOfObject));
    }

    /**
     * Returns null until createManager succeeds.
     */
    public final PreferenceManager getManager()
    {
        return (PreferenceManager)this.manager;
    }
}
