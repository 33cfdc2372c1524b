package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Intent;

import com.dorvivia.snail.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a stub find the runtime that routed its intent (named in the intent by its APK path) and the
 * plug-in class that intent names.
 */
public final class ApkRuntime {

    private static final String EXTRA_RUNTIME = "com.dorvivia.snaillib.apkRun.runtime";
    private static final Map runtimes = new HashMap();
    private static PackageRuntime current;

    static void register(PackageRuntime runtime) {
        synchronized(runtimes) {
            runtimes.put(runtime.getSourcePath(), runtime);
            current = runtime;
        }
    }

    public static void putRuntimeExtras(Intent intent) {
        synchronized(runtimes) {
            if(current != null) {
                intent.putExtra(EXTRA_RUNTIME, current.getSourcePath());
            }
        }
    }

    public static PackageRuntime getRuntime(Intent intent) {
        synchronized(runtimes) {
            return (PackageRuntime)runtimes.get(intent.getStringExtra(EXTRA_RUNTIME));
        }
    }

    // the plug-in's own intent, put in every routed intent by IntentRouter.copyIntentExtras
    public static Intent getOrigin(Intent routed) {
        return routed == null ? null : (Intent)routed.getParcelableExtra(Utils.decodeString("",""));
    }

    // the plug-in class a routed intent names, or null
    public static String getTargetClass(Intent routed) {
        PackageRuntime runtime = routed == null ? null : getRuntime(routed);
        Intent origin = getOrigin(routed);
        if(runtime == null || origin == null) {
            return null;
        }
        List names = runtime.getRouter().collectClassNames(origin);
        return names.isEmpty() ? null : (String)names.get(0);
    }
}
