/*
 * A test helper that loads the example plug-in into a PackageRuntime and builds an
 * ActivityEnvironment for it over the Robolectric host application.
 */
package com.dorvivia.snaillib.apkRun;

import android.app.Application;
import android.content.ContextWrapper;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;
import com.dorvivia.snaillib.apkRun.runtime.menu.ActivityEnvironment;
import com.dorvivia.snaillib.apkRun.runtime.menu.ComponentResolver;

import org.robolectric.RuntimeEnvironment;

/** The example plug-in (target/plugin.apk, packed by the build) loaded the way the host does it. */
public final class PluginFixture {
    public static final String PACKAGE = "plugin.demo";

    public static PackageRuntime load() {
        // The archive path comes from the plugin.apk system property, which the test run must set.
        return new PackageRuntime(RuntimeEnvironment.getApplication(), System.getProperty("plugin.apk"));
    }

    public static ActivityEnvironment environment(PackageRuntime runtime) {
        Application host = RuntimeEnvironment.getApplication();
        // The host's base context and the host itself are passed, with a fresh, unconfigured
        // ComponentResolver.
        return new ActivityEnvironment(((ContextWrapper) host).getBaseContext(), host, runtime, new ComponentResolver());
    }
}
