/*
 * Robolectric tests that pin down what the reflection helpers do. They check how FieldAccessor
 * finds fields and methods up a class chain, how ObjectAccessor forwards activity callbacks and
 * how ServiceAccessor attaches a plug-in service. Other tests cover how the compatibility patcher,
 * the class loader destroyer and the preference manager proxy act on framework objects. Each test
 * builds its own objects, and the two that touch the plug-in read its archive from the plugin.apk
 * property.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorvivia.snaillib.apkRun.PluginFixture;
import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

import dalvik.system.DexClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class ReflectionToolkitTest {

    /**
     * Base and Child give a field that a subclass shadows, fields that only the superclass
     * declares, and a private method to call.
     */
    public static class Base {
        String name = "base";
        int count = 7;
        boolean on = true;

        private int add(int a, int b) {
            return a + b;
        }
    }

    public static class Child extends Base {
        String name = "child";

        /**
         * Private, so reflection has to use the declared constructor to build a Child.
         */
        private Child() {
        }
    }

    /**
     * Each callback appends one entry to calls, so the forwarded calls can be compared in order as
     * a list.
     */
    public static class RecordingActivity extends Activity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle state) {
            calls.add("create");
        }

        @Override
        protected void onNewIntent(Intent intent) {
            calls.add("newIntent " + intent.getAction());
        }

        @Override
        protected void onActivityResult(int request, int result, Intent data) {
            calls.add("result " + request + " " + result);
        }

        @Override
        protected void onResume() {
            calls.add("resume");
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            calls.add("key " + keyCode);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            calls.add("touch");
            return true;
        }
    }

    @Test
    public void reflectorRules() {
        // constructed through its declared, private constructor
        FieldAccessor factory = new FieldAccessor(getClass().getClassLoader());
        factory.setTargetClass(Child.class.getName());
        Child child = (Child) factory.createInstance(null, null);
        FieldAccessor accessor = new FieldAccessor(child);
        // a subclass field shadows the one above; inherited fields are found up the chain
        assertEquals("child", accessor.getField("name"));
        // readInt takes the target object, and count is declared only on Base, so this read goes
        // up the chain.
        assertEquals(7, accessor.readInt(child, "count"));
        assertTrue(accessor.getBooleanField("on"));
        // a missing field reads as null, 0 or false, and a write to it is ignored
        assertNull(accessor.getField("missing"));
        assertEquals(0, accessor.readInt(child, "missing"));
        assertFalse(accessor.getBooleanField("missing"));
        // The write to a missing field must not throw; the next lines check that only Child's name
        // changed.
        accessor.setField("missing", "x");
        accessor.setField("name", "changed");
        assertEquals("changed", child.name);
        // The cast reaches Base's own name field, which the write to the shadowing field left as
        // it was.
        assertEquals("base", ((Base) child).name);
        // superLookup starts at the superclass
        assertEquals("base", new ObjectAccessor(child).getField("name"));
        // methods match exact parameter types only
        assertEquals(5, accessor.invokeMethod(child, "add", new Class[]{int.class, int.class}, new Object[]{2, 3}));
        // Integer parameter types do not match add(int, int), so no method is found and null comes
        // back.
        assertNull(accessor.invokeMethod(child, "add", new Class[]{Integer.class, Integer.class}, new Object[]{2, 3}));
    }

    @Test
    public void objectAccessorForwardsLifecycleKeyAndMotionCalls() {
        ObjectAccessor accessor = new ObjectAccessor(getClass().getClassLoader());
        accessor.setTargetClass(RecordingActivity.class.getName());
        // After this the accessor holds a RecordingActivity, which getActivity returns at the end.
        accessor.createTarget();
        accessor.onCreate(null);
        accessor.onNewIntent(new Intent("again"));
        accessor.onActivityResult(4, 5, null);
        accessor.callMethod("onResume");
        // KeyEvent(0, 4) is a down event for the back key, whose code 4 appears in the recorded
        // entry; the handler's true comes back through invokeKeyMethod.
        assertTrue(accessor.invokeKeyMethod("onKeyDown", KeyEvent.KEYCODE_BACK, new KeyEvent(0, 4)));
        // A down touch at (1, 1); onTouchEvent's true is returned the same way.
        assertTrue(accessor.invokeMotionMethod("onTouchEvent", MotionEvent.obtain(0, 0, 0, 1f, 1f, 0)));
        // The expected list follows the call order, so each call must reach the activity once and
        // in turn.
        assertEquals(List.of("create", "newIntent again", "result 4 5", "resume", "key 4", "touch"),
                ((RecordingActivity) accessor.getActivity()).calls);
    }

    @Test
    public void serviceAccessorCreatesAndAttachesAService() {
        // The plug-in is loaded first; DemoService is then looked up through PackageRuntime's
        // class loader.
        PackageRuntime runtime = PluginFixture.load();
        Application application = RuntimeEnvironment.getApplication();
        ServiceAccessor accessor = new ServiceAccessor(PackageRuntime.getClassLoader());
        accessor.setTargetClass("plugin.demo.DemoService");
        accessor.createTarget();
        // getPackageName then reports the plug-in's package, and getApplication returns the
        // application passed here.
        accessor.attach(PluginFixture.environment(runtime), null, "plugin.demo.DemoService", null, application, null);
        assertEquals(PluginFixture.PACKAGE, accessor.getService().getPackageName());
        assertSame(application, accessor.getService().getApplication());
        // The class name given to attach is stored in the service's mClassName field.
        assertEquals("plugin.demo.DemoService", accessor.getField("mClassName"));
    }

    @Test
    public void compatibilityPatcherUpdatesTheDisplayAdjustments() {
        Resources host = RuntimeEnvironment.getApplication().getResources();
        // A separate Resources over the host's assets, so the patch does not touch the host
        // application's own.
        Resources resources = new Resources(host.getAssets(), host.getDisplayMetrics(), host.getConfiguration());
        // an app that declares no screen support, on a large screen: one that needs screen compatibility
        CompatibilityInfo info = new CompatibilityInfo(new ApplicationInfo(), Configuration.SCREENLAYOUT_SIZE_LARGE, 320, true);
        new CompatibilityPatcher(resources.getImpl()).setCompatibilityInfo(info);
        // The same CompatibilityInfo object must be read back from the display adjustments.
        assertSame(info, resources.getImpl().getDisplayAdjustments().getCompatibilityInfo());
    }

    @Test
    public void classLoaderDestroyerClosesTheArchive() throws Exception {
        DexClassLoader loader = new DexClassLoader(System.getProperty("plugin.apk"),
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), null, getClass().getClassLoader());
        // The first element of the loader's dex path list, which holds the plug-in archive, the
        // only path given.
        Object element = ((Object[]) ReflectionHelpers.getField(ReflectionHelpers.getField(loader, "pathList"),
                "dexElements"))[0];
        // the handler a dex element makes when first asked for a resource, over its archive; built
        // without its constructor, which the JVM's own JarFile cannot serve
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        JarFile archive = new JarFile(System.getProperty("plugin.apk"));
        Object handler = unsafe.allocateInstance(Class.forName("libcore.io.ClassPathURLStreamHandler"));
        // The handler gets an open JarFile that the test keeps, so the test can check afterwards
        // that closeZipFiles closed it.
        ReflectionHelpers.setField(handler, "jarFile", archive);
        ReflectionHelpers.setField(element, "urlHandler", handler);
        new ClassLoaderDestroyer(loader).closeZipFiles();
        try {
            // A closed JarFile throws IllegalStateException from size, and that exception shows
            // the close happened.
            archive.size();
            fail("the archive is closed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void preferenceManagerProxyDrivesAManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManagerProxy proxy = new PreferenceManagerProxy();
        // no manager yet: nothing is set
        assertFalse(proxy.setPreferences(null));
        proxy.createManager(activity, 100);
        PreferenceManager manager = proxy.getManager();
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        assertTrue(proxy.setPreferences(screen));
        assertSame(screen, proxy.getPreferenceScreen());
        // No activity answers this action, and the screen passed in comes back unchanged.
        assertSame(screen, proxy.inflateFromIntent(new Intent("no.such.ACTION"), screen));
        List<Integer> results = new ArrayList<>();
        // Records the request code, then returns false, since add's true is and-ed with false.
        PreferenceManager.OnActivityResultListener listener = (request, result, data) -> results.add(request) && false;
        ReflectionHelpers.callInstanceMethod(manager, "registerOnActivityResultListener",
                ReflectionHelpers.ClassParameter.from(PreferenceManager.OnActivityResultListener.class, listener));
        // The result reaches the listener registered on the manager, so request code 100 is
        // recorded.
        proxy.dispatchActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(List.of(100), results);
        // a new intent dismisses the screens the manager shows
        DialogInterface shown = (DialogInterface) java.lang.reflect.Proxy.newProxyInstance(
                DialogInterface.class.getClassLoader(), new Class<?>[]{DialogInterface.class},
                (p, method, args) -> results.add(method.getName().equals("dismiss") ? -1 : 0));
        ReflectionHelpers.callInstanceMethod(manager, "addPreferencesScreen",
                ReflectionHelpers.ClassParameter.from(DialogInterface.class, shown));
        proxy.dispatchNewIntent(new Intent());
        assertEquals(List.of(100, -1), results);
    }
}
