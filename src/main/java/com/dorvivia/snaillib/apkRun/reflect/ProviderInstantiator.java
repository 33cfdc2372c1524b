/*
 * Instantiates a class with its no-argument constructor and returns the object as a
 * ContentProvider. setTargetClass must run before createTarget, because the constructor only
 * stores the loader.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.ContentProvider;

public final class ProviderInstantiator extends Reflector
{
    private Object target = null;

    public ProviderInstantiator(ClassLoader paramClassLoader)
    {
        super(paramClassLoader);
    }

    public final void createTarget()
    {
        this.target = createInstance(null, null);
    }

    public final ContentProvider getContentProvider()
    {
        return (ContentProvider)this.target;
    }
}
