/*
 * Creates or wraps an Application object, calls its attachBaseContext, and reads or writes its
 * fields by name. With the ClassLoader constructor, setTargetClass must run before createTarget;
 * with the object constructor, the class comes from the object itself.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Application;
import android.content.Context;

public final class ReflectionHelper extends Reflector
{
    private Object target;

    public ReflectionHelper(ClassLoader paramClassLoader)
    {
        super(paramClassLoader);
    }

    public ReflectionHelper(Object paramObject)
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

    public final void attachBaseContext(Context paramContext)
    {
        Class[] arrayOfClass = { Context.class };
        Object[] arrayOfObject = { paramContext };
        // superLookup is off here, so attachBaseContext(Context) is searched from the target's own
        // class upward.
        invokeMethod(this.target, "attachBaseContext", arrayOfClass, arrayOfObject);
    }

    public final void setField(String paramString, Object paramObject)
    {
        putField(this.target, paramString, paramObject);
    }

    public final Application getApplication()
    {
        // Returns null if createTarget failed, and throws ClassCastException if the target is not
        // an Application.
        return (Application)this.target;
    }
}
