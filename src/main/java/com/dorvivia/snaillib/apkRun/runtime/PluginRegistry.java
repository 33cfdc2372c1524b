package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.util.List;

/**
 * What PackageManagerProxy asks before the system. Each lookup answers for the plug-in's own
 * package only and gives null for anything else.
 */
public interface PluginRegistry {
    PackageInfo getPluginPackageInfo(String packageName);

    PackageInfo getActivePackage();

    ActivityInfo getPluginActivityInfo(String className);

    ApplicationInfo getPluginApplicationInfo(String packageName);

    Resources getPluginResources(String packageName);

    List queryPluginContentProviders(String processName, int uid);

    List queryPluginIntentActivities(Intent intent);
}
