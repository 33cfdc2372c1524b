/*
 * Checks, under Robolectric, the wrappers and proxies that the plug-in runtime places between a
 * loaded plug-in and the Android framework: the content resolver wrapper, the window manager and
 * activity manager proxies, the activity manager wrapper and the plug-in context. Most tests give
 * a wrapper a proxy made by recording(). That proxy appends each call's arguments to the shared
 * calls list, and the test then reads the list to see what reached the wrapped object. JUnit makes
 * a new instance for each test method, so calls starts empty in every test and indices such as
 * calls.get(0) count only that test's calls.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.IPackageManager;
import android.view.View;
import android.view.WindowManager;

import com.dorvivia.snaillib.apkRun.PluginFixture;
import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeService;
import com.zenvidex.mame4all.MAME4all;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import plugin.demo.DemoProvider;
import plugin.demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameworkProxiesTest {
    /**
     * Argument arrays in call order. An entry is null when the method had no arguments, because
     * Proxy hands the handler null in that case.
     */
    private final List<Object[]> calls = new ArrayList<>();

    // an interface implementation that records each call's arguments
    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type, Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(args);
            Class<?> type0 = method.getReturnType();
            // Primitive boolean and int returns get FALSE and 0, because returning null for them
            // would fail on unboxing. Every other return type gets result, which each caller here
            // passes as null.
            return type0 == boolean.class ? Boolean.FALSE : type0 == int.class ? Integer.valueOf(0) : result;
        });
    }

    @Test
    public void providersAreMadeWithTheApplicationAndAttached() {
        PackageRuntime runtime = PluginFixture.load();
        // Cleared after load() and before getApplication(), so the value read on the next lines
        // must come from what getApplication() does, not from earlier loading.
        DemoProvider.created = null;
        Application application = runtime.getApplication();
        // The provider's context must be the application's base context, not the Application
        // object.
        assertSame(application.getBaseContext(), DemoProvider.created.getContext());
        assertTrue(PluginFixture.environment(runtime).getContentResolver() instanceof ContentResolverWrapper);
    }

    /**
     * A ContentResolver whose provider hooks log their own name into a separate calls list. Both
     * acquire hooks hand back the single provider given to the constructor, and both release hooks
     * report true.
     */
    private static final class RecordingResolver extends ContentResolver {
        final List<String> calls = new ArrayList<>();
        final IContentProvider provider;

        RecordingResolver(Context context, IContentProvider provider) {
            super(context);
            this.provider = provider;
        }

        protected IContentProvider acquireProvider(Context c, String name) {
            calls.add("acquire " + name);
            return provider;
        }

        public boolean releaseProvider(IContentProvider icp) {
            calls.add("release");
            return true;
        }

        protected IContentProvider acquireUnstableProvider(Context c, String name) {
            calls.add("acquireUnstable " + name);
            return provider;
        }

        public boolean releaseUnstableProvider(IContentProvider icp) {
            calls.add("releaseUnstable");
            return true;
        }

        public void unstableProviderDied(IContentProvider icp) {
            calls.add("died");
        }
    }

    @Test
    public void contentResolverWrapperHandsProvidersToTheWrappedResolver() {
        Application host = RuntimeEnvironment.getApplication();
        // Only compared by identity below; its own recorded calls are not checked.
        IContentProvider provider = recording(IContentProvider.class, null);
        RecordingResolver resolver = new RecordingResolver(host, provider);
        ContentResolverWrapper wrapper = new ContentResolverWrapper(host, resolver);
        assertSame(provider, wrapper.acquireProvider(host, "plugin.demo.provider"));
        assertSame(provider, wrapper.acquireUnstableProvider(host, "plugin.demo.provider"));
        assertTrue(wrapper.releaseProvider(provider));
        assertTrue(wrapper.releaseUnstableProvider(provider));
        wrapper.unstableProviderDied(provider);
        // The wrapper must pass each hook on once, in call order, with the authority unchanged.
        assertEquals(List.of("acquire plugin.demo.provider", "acquireUnstable plugin.demo.provider", "release",
                "releaseUnstable", "died"), resolver.calls);
    }

    @Test
    public void windowManagerProxyStampsThePackageName() {
        Application host = RuntimeEnvironment.getApplication();
        // The wrapped manager is a recording proxy, so calls.get(0) below is the argument array
        // that addView handed on.
        WindowManager manager = new WindowManagerProxyHandler(recording(WindowManager.class, null), host).createProxy();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        manager.addView(new View(host), params);
        // The same LayoutParams object arrives at the wrapped manager, and the proxy has set its
        // packageName to the host's package.
        assertSame(params, calls.get(0)[1]);
        assertEquals(host.getPackageName(), params.packageName);
        // a call without arguments is handed on as it is
        manager.getDefaultDisplay();
        assertEquals(2, calls.size());
        assertNull(calls.get(1));
        // the wrapped manager's own exception reaches the caller
        WindowManager real = new WindowManagerProxyHandler((WindowManager) host.getSystemService(Context.WINDOW_SERVICE), host).createProxy();
        try {
            // The IllegalArgumentException must come out as is. If it were still wrapped as a
            // reflection exception, this catch would miss it.
            real.removeView(new View(host));
            fail("a view never added is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void activityThreadHelperMovesComponentsToTheHostPackage() throws Exception {
        // A created RuntimeService serves as the host context whose package name components are
        // moved to.
        RuntimeService service = Robolectric.buildService(RuntimeService.class).create().get();
        IActivityManager manager = new ActivityThreadHelper(recording(IActivityManager.class, null), service).newProxy();
        manager.getRunningServiceControlPanel(new ComponentName(PluginFixture.PACKAGE, "plugin.demo.DemoService"));
        // The plug-in's package is replaced by the service's, and the class name is kept.
        assertEquals(new ComponentName(service.getPackageName(), "plugin.demo.DemoService"), calls.get(0)[0]);
        // A call with no ComponentName argument reaches the manager with its string argument
        // unchanged.
        manager.checkPermission("android.permission.INTERNET", 1, 2);
        assertEquals("android.permission.INTERNET", calls.get(1)[0]);
        // Every call on this manager throws SecurityException; the proxy must let it through
        // unwrapped.
        IActivityManager refusing = new ActivityThreadHelper((IActivityManager) Proxy.newProxyInstance(
                IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                    throw new SecurityException("refused");
                }), service).newProxy();
        try {
            refusing.checkPermission("android.permission.INTERNET", 1, 2);
            fail("the manager's SecurityException reaches the caller");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void activityManagerWrapperUnwrapsPluginActivities() {
        PackageRuntime runtime = PluginFixture.load();
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // the system context a real ActivityThread has, and the package service's answer on the
        // SDK sandbox, which launching an activity reads and Robolectric lacks
        Context system = RuntimeEnvironment.getApplication().getBaseContext();
        // Sets the field that a real ActivityThread would hold, so that starting an activity below
        // can read a system context.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", system);
        // Keeps the original package service so every other method can be passed to it.
        Object service = ReflectionHelpers.getField(system.getPackageManager(), "mPM");
        ReflectionHelpers.setField(system.getPackageManager(), "mPM", Proxy.newProxyInstance(
                IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                (proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName")
                        ? "com.android.sdksandbox" : method.invoke(service, args)));
        ActivityManagerWrapper manager = new ActivityManagerWrapper(parent, true, runtime);
        // The wrapper is created before any activity is started under it.
        manager.dispatchCreate(null);
        // A host activity class, started under the id "game".
        manager.startActivity("game", new Intent(parent, MAME4all.class));
        assertTrue(manager.getActivity("game") instanceof MAME4all);
        // A plug-in activity named only by its package and class name; the wrapper must load it
        // from the plug-in.
        manager.startActivity("plugin", new Intent().setClassName(PluginFixture.PACKAGE, "plugin.demo.MainActivity"));
        assertTrue(manager.getActivity("plugin") instanceof MainActivity);
        // The current activity is the one started last.
        assertTrue(manager.getCurrentActivity() instanceof MainActivity);
        // An id never started gives null rather than an exception.
        assertNull(manager.getActivity("none"));
    }

    @Test
    public void pluginContextRefusesBindingAndReceivers() {
        // Binding to a service and both registerReceiver overloads must throw
        // ReceiverCallNotAllowedException, even with a null receiver or connection.
        PluginContext context = new PluginContext(RuntimeEnvironment.getApplication());
        try {
            context.bindService(new Intent(), null, 0);
            fail();
        } catch (ReceiverCallNotAllowedException expected) {
        }
        try {
            context.registerReceiver(null, new IntentFilter("a"));
            fail();
        } catch (ReceiverCallNotAllowedException expected) {
        }
        try {
            context.registerReceiver(null, new IntentFilter("a"), null, null);
            fail();
        } catch (ReceiverCallNotAllowedException expected) {
        }
    }
}
