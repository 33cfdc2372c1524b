package com.dorvivia.snaillib.apkRun.applib;

import android.app.ActivityManager;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

/**
 * The activity service a plug-in's Context hands out: the host's manager, the plug-in's runtime and
 * the base context it runs in.
 */
public final class LibActivityManager {
    private ActivityManager activityManager;
    private PackageRuntime runtime;
    private Context context;

    public LibActivityManager(ActivityManager activityManager, PackageRuntime runtime, Context context) {
        this.activityManager = activityManager;
        this.runtime = runtime;
        this.context = context;
    }
}
