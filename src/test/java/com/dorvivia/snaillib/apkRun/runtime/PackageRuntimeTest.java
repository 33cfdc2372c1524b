/*
 * Robolectric tests of the plug-in runtime from the host's side. They load the example plug-in,
 * route its activity and service intents to stub components, and run its activity inside the
 * RuntimeActivity stub. The checks cover that activity's layout, title, lifecycle, options menu
 * and back key. Each test gets a freshly loaded runtime and plug-in environment from load. Started
 * activities and services are read back from the host application's shadow, which records the
 * intents the plug-in environment sent.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dorvivia.snaillib.apkRun.PluginFixture;
import com.dorvivia.snaillib.apkRun.runtime.component.StubKey;
import com.dorvivia.snaillib.apkRun.runtime.menu.ActivityEnvironment;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import plugin.demo.DemoService;
import plugin.demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PackageRuntimeTest {
    private PackageRuntime runtime;
    private ActivityEnvironment plugin;

    @Before
    public void load() {
        runtime = PluginFixture.load();
        plugin = PluginFixture.environment(runtime);
    }

    /**
     * NEW_TASK lets the activity start from the environment, whose base is the host's application
     * context rather than an activity.
     */
    private static Intent explicit(String className) {
        return new Intent().setClassName(PluginFixture.PACKAGE, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private String startedStub(Intent intent) {
        plugin.startActivity(intent);
        // The host's shadow records the intent actually started, whose class is the stub chosen
        // for the plug-in activity, not the plug-in class.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsThePluginAndAnswersForItsPackageOnly() throws Exception {
        assertEquals(PluginFixture.PACKAGE, runtime.getLoadedPackageInfo().packageName);
        // labelRes is an id in the plug-in's own resource table, so it is resolved through the
        // runtime's resources.
        int label = runtime.getLoadedPackageInfo().applicationInfo.labelRes;
        assertEquals("Demo Plugin", runtime.getResources().getString(label));
        assertEquals(MainActivity.class.getName(),
                PackageRuntime.getClassLoader().loadClass("plugin.demo.MainActivity").getName());
        assertNotNull(runtime.getPluginPackageInfo(PluginFixture.PACKAGE));
        // The plug-in's package gets the runtime's own Resources object; any other package gets
        // null from all three lookups below.
        assertSame(runtime.getResources(), runtime.getPluginResources(PluginFixture.PACKAGE));
        assertNull(runtime.getPluginPackageInfo("com.other"));
        assertNull(runtime.getPluginApplicationInfo("com.other"));
        assertNull(runtime.getPluginResources("com.other"));
    }

    @Test
    public void routesPluginIntentsToTheMatchingStubs() {
        assertEquals(RuntimeActivity.class.getName(), startedStub(explicit("plugin.demo.MainActivity")));
        // An implicit intent with an action, the DEFAULT category and a demo: scheme resolves
        // through the plug-in's manifest filters to the plain stub.
        Intent implicit = new Intent("plugin.demo.action.SHOW", Uri.parse("demo:page"))
                .addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(RuntimeActivity.class.getName(), startedStub(implicit));
        // TaskActivity and GlassActivity go to the SingleTask and Translucent stubs instead of the
        // plain one.
        assertEquals(RuntimeActivity.SingleTask.class.getName(), startedStub(explicit("plugin.demo.TaskActivity")));
        assertEquals(RuntimeActivity.Translucent.class.getName(), startedStub(explicit("plugin.demo.GlassActivity")));

        Intent foreign = explicit("com.other.Screen");
        // An intent for another package is handed back as the same object, unrouted.
        assertSame(foreign, runtime.attachComponent(foreign, ComponentType.ACTIVITY));
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A home intent comes back with its action set to the stub key prefix.
        assertEquals(StubKey.buildPrefix(), runtime.attachComponent(home, ComponentType.ACTIVITY).getAction());
        // a shortcut request is dropped, not sent
        assertNull(runtime.attachComponent(new Intent("com.android.launcher.action.INSTALL_SHORTCUT"), ComponentType.RECEIVER));
    }

    @Test
    public void pluginServiceRunsInTheStubService() {
        Intent start = new Intent().setClassName(PluginFixture.PACKAGE, DemoService.class.getName());
        plugin.startService(start);
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RuntimeService.class.getName(), routed.getComponent().getClassName());

        // create and then startCommand with flags 0 and start id 1 run the stub, which hands the
        // intent on to the plug-in service.
        Robolectric.buildService(RuntimeService.class, routed).create().startCommand(0, 1);
        // The plug-in service sees its own class in the intent, not the stub's, and runs under the
        // plug-in's package name.
        assertEquals(DemoService.class.getName(), DemoService.lastIntent.getComponent().getClassName());
        assertEquals(PluginFixture.PACKAGE, DemoService.running.getPackageName());
    }

    private RuntimeActivity mainInItsStub() {
        // setup takes the stub through create, start and resume, so the plug-in activity is live
        // when the stub is returned.
        Intent routed = runtime.attachComponent(explicit("plugin.demo.MainActivity"), ComponentType.ACTIVITY);
        return Robolectric.buildActivity(RuntimeActivity.class, routed).setup().get();
    }

    @Test
    public void pluginActivityRunsInTheStubAndShowsItsLayout() {
        RuntimeActivity stub = mainInItsStub();
        Activity activity = stub.getActivity();
        assertTrue(activity instanceof MainActivity);
        assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        // The first child of the content frame is the text view from the plug-in's layout.
        TextView shown = (TextView) ((ViewGroup) stub.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Hello from the plug-in layout", shown.getText().toString());
        // The stub carries the plug-in activity's title.
        assertEquals("Demo Main", stub.getTitle().toString());
    }

    @Test
    public void stubLifecycleReachesThePluginActivity() {
        Intent routed = runtime.attachComponent(explicit("plugin.demo.MainActivity"), ComponentType.ACTIVITY);
        ActivityController<RuntimeActivity> stub = Robolectric.buildActivity(RuntimeActivity.class, routed).setup();
        // the plug-in Activity's own onPause tells its Application
        List<String> heard = new ArrayList<>();
        // The proxy records each callback's method name and the class of its activity argument.
        runtime.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            heard.add(method.getName() + " " + args[0].getClass().getName());
                            return null;
                        }));
        stub.pause();
        // Only one entry: the plug-in's application hears the pause of MainActivity, not of the
        // stub.
        assertEquals(List.of("onActivityPaused " + MainActivity.class.getName()), heard);
    }

    @Test
    public void pluginOptionsMenuRunsThroughTheStub() {
        RuntimeActivity stub = mainInItsStub();
        // A menu built on the stub, as the framework would pass it for the options panel.
        MenuBuilder menu = new MenuBuilder(stub);
        // the plug-in's own onCreateOptionsMenu hands on to its parent, the stub, and comes back
        assertTrue(stub.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals("Open", menu.getItem(0).getTitle().toString());
        assertEquals("Close", menu.getItem(1).getTitle().toString());

        // Open starts another plug-in activity, which lands in the SingleTask stub, while this
        // stub stays open.
        assertTrue(stub.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0)));
        assertEquals(RuntimeActivity.SingleTask.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(stub.isFinishing());
        // Close finishes the stub itself.
        assertTrue(stub.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1)));
        assertTrue(stub.isFinishing());
    }

    @Test
    public void backFinishesTheStub() {
        RuntimeActivity stub = mainInItsStub();
        // Both halves of a back press are sent, and after them the stub is finishing.
        stub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        stub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(stub.isFinishing());
    }
}
