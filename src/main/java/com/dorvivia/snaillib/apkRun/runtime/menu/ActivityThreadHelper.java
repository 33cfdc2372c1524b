/*
 * Wraps an IActivityManager in a dynamic proxy that passes every call to the real manager. The one
 * change is to a ComponentName given as the first argument, which is rebuilt with the stored
 * Service as its package source while keeping its class name. newProxy reads the stored manager's
 * class, so that manager must be non-null.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.app.IActivityManager;
import android.app.Service;
import android.content.ComponentName;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 将startService等的包名改为宿主的包名
 *
 */
public final class ActivityThreadHelper implements InvocationHandler {

    private IActivityManager activityManager;

    private Service service;

    public ActivityThreadHelper(
            IActivityManager activityManager,
            Service service) {
        this.activityManager = activityManager;
        this.service = service;
    }

    public final IActivityManager newProxy() {
        // The proxy implements every interface of the manager's concrete class and uses that
        // class's loader, so the cast holds only if that class implements IActivityManager.
        return (IActivityManager) Proxy.newProxyInstance(activityManager.getClass().getClassLoader(),
                activityManager.getClass().getInterfaces(), this);
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only the first argument is checked, and it is replaced in the caller's own array; a null
        // args array, as for no-argument methods, passes through unchanged.
        if (args!=null &&args.length > 0 && args[0] instanceof ComponentName) {
            String name = ((ComponentName) args[0]).getClassName();
            // 保留className，使包名与宿主一致
            args[0] = new ComponentName(service, name);
        }
        // Errors thrown by the real manager reach the caller as they were thrown.
        try {
            return method.invoke(activityManager, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
