/*
 * Builds a dynamic proxy around a WindowManager. Before forwarding each call, the proxy writes the
 * context's package name into the packageName field of any LayoutParams argument; everything else
 * passes to the wrapped manager unchanged.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.Context;
import android.view.WindowManager;

import com.dorvivia.snaillib.apkRun.reflect.ValueSetter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WindowManagerProxyHandler implements InvocationHandler {
    private WindowManager windowManager;
    private Context context;


    public WindowManagerProxyHandler(WindowManager windowManager, Context context) {
        this.windowManager = windowManager;
        this.context = context;
    }

    private String resolvePackageName() {
        String pkgName;
        try {
            // getBasePackageName is tried first, and any Throwable from it, such as a missing
            // method, falls back to getPackageName.
            pkgName = context.getBasePackageName();
        } catch (Throwable throwable) {
            pkgName = context.getPackageName();
        }
        return pkgName;
    }

    public final WindowManager createProxy() {
        // getInterfaces lists only the interfaces the concrete class declares itself, so the cast
        // succeeds only if WindowManager is among them.
        return (WindowManager) Proxy.newProxyInstance(windowManager.getClass().getClassLoader(), windowManager.getClass().getInterfaces(), this);
    }

    public final Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable {
        // Methods without parameters pass a null args array.
        int length = args == null ? 0 : args.length;
        for (int i = 0; i < length; i++) {
            Object obj = args[i];
            if (obj instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) obj;
                ValueSetter valueSetter = new ValueSetter(layoutParams);
                // The field is set only where ValueSetter reports that the params object has it.
                if (valueSetter.hasField("packageName")) {
                    valueSetter.setField("packageName", resolvePackageName());
                }
            }
        }
        // Exceptions thrown by the target reach the caller as they were thrown.
        try {
            return method.invoke(windowManager, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
