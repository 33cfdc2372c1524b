package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.dorvivia.snaillib.apkRun.reflect.ApkPathResolver;
import com.dorvivia.snaillib.apkRun.reflect.ReflectionHelper;
import com.dorvivia.snaillib.apkRun.reflect.ResourceLoader;
import com.dorvivia.snaillib.apkRun.runtime.component.ActivityRegistry;
import com.dorvivia.snaillib.apkRun.runtime.component.IntentRouter;
import com.dorvivia.snaillib.apkRun.runtime.component.ManifestResolver;
import com.dorvivia.snaillib.apkRun.runtime.component.ProviderLoader;
import com.dorvivia.snaillib.apkRun.runtime.menu.ActivityEnvironment;
import com.dorvivia.snaillib.apkRun.runtime.menu.ComponentResolver;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * One plug-in APK loaded into the host: its PackageInfo, Resources, class loader and the router
 * that sends its intents to the host's stub components.
 */
public final class PackageRuntime implements PluginRegistry {

    // stands between the plug-in's name and an action it broadcasts
    static final String PREFIX_MARK = "#";

    private static ClassLoader classLoader;

    private Context hostContext;
    private String sourcePath;
    private PackageInfo packageInfo;
    private Resources resources;
    private ActivityRegistry activityRegistry;
    private IntentRouter router;
    private Application application;

    public PackageRuntime(Context host, String apkPath) {
        hostContext = host;
        sourcePath = apkPath;
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS;
        packageInfo = host.getPackageManager().getPackageArchiveInfo(apkPath, flags);
        packageInfo.applicationInfo.sourceDir = apkPath;
        packageInfo.applicationInfo.publicSourceDir = apkPath;
        AssetManager assets = (AssetManager)new ApkPathResolver().createAssetManager(apkPath);
        resources = new ResourceLoader(host).createResources(assets, packageInfo);
        classLoader = new DexClassLoader(apkPath, host.getDir("dex", Context.MODE_PRIVATE).getPath(), null,
                host.getClassLoader());
        activityRegistry = new ActivityRegistry(resources, packageInfo);
        router = new IntentRouter(new ManifestResolver(assets, packageInfo.packageName), activityRegistry, host);
        ApkRuntime.register(this);
    }

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public final IntentRouter getRouter() {
        return router;
    }

    public final ActivityRegistry getActivityRegistry() {
        return activityRegistry;
    }

    public final Resources getResources() {
        return resources;
    }

    public final PackageInfo getLoadedPackageInfo() {
        return packageInfo;
    }

    public final String getSourcePath() {
        return sourcePath;
    }

    public final String getDataDir() {
        return hostContext.getDir("plugin_" + packageInfo.packageName, Context.MODE_PRIVATE).getPath();
    }

    public final Intent attachComponent(Intent intent, ComponentType type) {
        return router.routeIntent(intent, type);
    }

    public final Intent resolveComponentIntent(Intent intent) {
        return router.findRecordIntent(intent);
    }

    public final String addPackagePrefix(String action) {
        return packageInfo.packageName + PREFIX_MARK + action;
    }

    /**
     * An outgoing broadcast after the router's filters, its action under the plug-in's prefix; null
     * when a filter drops it.
     */
    public final Intent prepareIntent(Intent intent) {
        Intent filtered = router.applyFilter(intent);
        if(filtered == null) {
            return null;
        }
        Intent target = new Intent(filtered);
        if(target.getAction() != null) {
            target.setAction(addPackagePrefix(target.getAction()));
        }
        return target;
    }

    /**
     * The plug-in's Application, made once with the plug-in class loader in a Context of this runtime,
     * with the plug-in's providers.
     */
    public final synchronized Application getApplication() {
        if(application == null) {
            ApplicationInfo info = packageInfo.applicationInfo;
            ReflectionHelper helper = new ReflectionHelper(classLoader);
            helper.setTargetClass(info.className != null ? info.className : Application.class.getName());
            helper.createTarget();
            ComponentResolver config = new ComponentResolver();
            config.themeResId = info.theme;
            ActivityEnvironment context = new ActivityEnvironment(getBaseContext(hostContext), hostContext, this, config);
            helper.attachBaseContext(context);
            application = helper.getApplication();
            // as Android does, the providers come before the Application's onCreate
            new ProviderLoader(classLoader).installProviders(context, packageInfo.providers);
            application.onCreate();
        }
        return application;
    }

    // the innermost context, a ContextImpl, under any wrappers
    static Context getBaseContext(Context context) {
        while(context instanceof ContextWrapper && ((ContextWrapper)context).getBaseContext() != null) {
            context = ((ContextWrapper)context).getBaseContext();
        }
        return context;
    }

    private boolean isPluginPackage(String packageName) {
        return packageInfo.packageName.equals(packageName);
    }

    public final PackageInfo getPluginPackageInfo(String packageName) {
        return isPluginPackage(packageName) ? packageInfo : null;
    }

    public final PackageInfo getActivePackage() {
        return packageInfo;
    }

    public final ActivityInfo getPluginActivityInfo(String className) {
        return activityRegistry.getActivityInfo(className);
    }

    public final ApplicationInfo getPluginApplicationInfo(String packageName) {
        return isPluginPackage(packageName) ? packageInfo.applicationInfo : null;
    }

    public final Resources getPluginResources(String packageName) {
        return isPluginPackage(packageName) ? resources : null;
    }

    public final List queryPluginContentProviders(String processName, int uid) {
        String pluginProcess = packageInfo.applicationInfo.processName != null
                ? packageInfo.applicationInfo.processName : packageInfo.packageName;
        if(!pluginProcess.equals(processName)) {
            return null;
        }
        return packageInfo.providers == null ? new ArrayList() : new ArrayList(Arrays.asList(packageInfo.providers));
    }

    public final List queryPluginIntentActivities(Intent intent) {
        List names = router.collectClassNames(intent);
        List result = new ArrayList();
        for(Iterator iterator = names.iterator(); iterator.hasNext();) {
            ActivityInfo info = activityRegistry.getActivityInfo((String)iterator.next());
            if(info != null) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = info;
                result.add(resolveInfo);
            }
        }
        return result;
    }
}
