package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a stub find the runtime that routed its intent: the runtime is named in the intent by its
 * APK path.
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
}
