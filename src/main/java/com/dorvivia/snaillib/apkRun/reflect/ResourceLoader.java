package com.dorvivia.snaillib.apkRun.reflect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Builds Resources over another package's assets, reusing the host's display metrics and
 * configuration.
 */
public final class ResourceLoader extends Reflector
{
    private Resources resources;

    public ResourceLoader(Context paramContext)
    {
        this.resources = paramContext.getResources();
        setTarget(this.resources);
    }

    public final Resources createResources(Object assetManager, PackageInfo packageInfo)
    {
        // This sets a process-wide Bitmap default, not one limited to these resources.
        Bitmap.setDefaultDensity(DisplayMetrics.DENSITY_DEFAULT);
        DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
        Configuration configuration = this.resources.getConfiguration();
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        CompatibilityInfoProxy localCompatibilityInfoProxy = new CompatibilityInfoProxy(this.resources.getCompatibilityInfo());
        CompatibilityInfo compatibilityInfo = localCompatibilityInfoProxy.createCompatibilityInfo(applicationInfo, configuration);
        // The constructor is looked up by the arguments' runtime classes with an exact match.
        // Passing a subclass of a declared parameter type finds no constructor, and the result is
        // null. SDK 35's constructor takes no CompatibilityInfo: it is applied afterwards.
        Resources resources = (Resources)createInstance(new Class[]{ assetManager.getClass(), displayMetrics.getClass()
                , configuration.getClass() },
                new Object[] { assetManager, displayMetrics, configuration });
        resources.updateConfiguration(configuration, displayMetrics, compatibilityInfo);
        return resources;
    }
}
