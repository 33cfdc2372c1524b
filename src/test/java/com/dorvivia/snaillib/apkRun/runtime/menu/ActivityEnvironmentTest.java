/*
 * Robolectric tests of what a plug-in sees through its ActivityEnvironment. Files, cache,
 * databases and shared preferences are kept under the plug-in's data folder. The plug-in gets its
 * own package manager, application, resources, theme and some system services, and has the host
 * process's permissions. Its broadcasts stay among the plug-in's receivers. Before each test the
 * preference cache is cleared and a fresh runtime and environment are loaded over the Robolectric
 * host. Tests idle the main looper so that posted deliveries and listener calls run before the
 * checks.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.QueuedWork;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvivia.snaillib.apkRun.PluginFixture;
import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import plugin.demo.DemoApplication;

@RunWith(RobolectricTestRunner.class)
public class ActivityEnvironmentTest {
    private Application host;
    private PackageRuntime runtime;
    private ActivityEnvironment plugin;
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each action heard and whether the context handed in was a PluginContext.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent.getAction() + (context instanceof PluginContext ? " in PluginContext" : ""));
        }
    };

    @Before
    public void load() {
        // The cache is cleared through a static call, so one test's SharedPreferences objects
        // cannot reach the next test.
        ActivityEnvironment.clearSharedPrefsCache();
        host = RuntimeEnvironment.getApplication();
        runtime = PluginFixture.load();
        plugin = PluginFixture.environment(runtime);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void privateStorageLiesUnderThePluginDataDir() throws Exception {
        File base = new File(runtime.getDataDir());
        // Files go under files in the plug-in's data folder, apart from the host's own files
        // folder.
        assertEquals(new File(base, "files"), plugin.getFilesDir());
        assertNotEquals(host.getFilesDir(), plugin.getFilesDir());
        try (FileOutputStream out = plugin.openFileOutput("log.txt", Context.MODE_PRIVATE)) {
            out.write("a".getBytes());
        }
        // MODE_APPEND keeps the earlier a, so the file reads back as ab.
        try (FileOutputStream out = plugin.openFileOutput("log.txt", Context.MODE_APPEND)) {
            out.write("b".getBytes());
        }
        try (FileInputStream in = plugin.openFileInput("log.txt")) {
            assertEquals("ab", new String(in.readAllBytes(), "UTF-8"));
        }
        assertArrayEquals(new String[]{"log.txt"}, plugin.fileList());
        assertEquals(new File(base, "files/log.txt"), plugin.getFileStreamPath("log.txt"));
        assertTrue(plugin.deleteFile("log.txt"));
        assertEquals(0, plugin.fileList().length);
        // getDir puts app_ before the name and creates the folder, as the next line checks.
        assertEquals(new File(base, "app_maps"), plugin.getDir("maps", Context.MODE_PRIVATE));
        assertTrue(plugin.getDir("maps", Context.MODE_PRIVATE).isDirectory());
        assertEquals(new File(base, "cache"), plugin.getCacheDir());
        try {
            plugin.openFileOutput("sub/log.txt", Context.MODE_PRIVATE);
            fail("a name with a path separator is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void databasesLieUnderThePluginDatabasesFolder() throws Exception {
        File databases = new File(runtime.getDataDir(), "databases");
        // A plain name lands in the plug-in's databases folder.
        SQLiteDatabase db = plugin.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE note (text TEXT)");
        db.close();
        // The four-argument overload, with no error handler, behaves the same.
        plugin.openOrCreateDatabase("other.db", Context.MODE_PRIVATE, null, null).close();
        assertEquals(new File(databases, "notes.db"), plugin.getDatabasePath("notes.db"));
        assertTrue(plugin.getDatabasePath("notes.db").isFile());
        assertTrue(java.util.Arrays.asList(plugin.databaseList()).contains("other.db"));
        assertTrue(plugin.deleteDatabase("other.db"));
        assertFalse(new File(databases, "other.db").exists());

        File elsewhere = new File(host.getCacheDir(), "abs.db");
        // An absolute path is used as given, outside the plug-in's folder.
        plugin.openOrCreateDatabase(elsewhere.getAbsolutePath(), Context.MODE_PRIVATE, null).close();
        assertTrue(elsewhere.isFile());
        assertEquals(elsewhere, plugin.getDatabasePath(elsewhere.getAbsolutePath()));
    }

    @Test
    public void preferencesAreWrittenAndReadBack() throws Exception {
        SharedPreferences prefs = plugin.getSharedPreferences("game", 0);
        // Asking again for the same name returns the cached instance.
        assertSame(prefs, plugin.getSharedPreferences("game", 0));
        assertTrue(prefs instanceof SharedPreferencesImpl);
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        prefs.registerOnSharedPreferenceChangeListener(listener);

        assertTrue(prefs.edit().putString("name", "snail").putInt("level", 3)
                .putStringSet("roms", java.util.Set.of("pacman", "galaga")).commit());
        // Three keys were put, so the listener is told three times; only two of the keys are
        // checked by name.
        assertEquals(3, changed.size());
        assertTrue(changed.containsAll(java.util.Arrays.asList("name", "level")));
        File file = new File(runtime.getDataDir(), "shared_prefs/game.xml");
        // The commit has already written the XML file under shared_prefs.
        assertTrue(read(file).contains("snail"));

        prefs.edit().putBoolean("sound", true).remove("level").apply();
        // apply writes later; waitToFinish blocks until the queued write is done.
        QueuedWork.waitToFinish();
        assertTrue(read(file).contains("sound"));

        // With the cache cleared the file is read again, so the values below come from disk: the
        // string, the string set, the boolean, and no removed level.
        ActivityEnvironment.clearSharedPrefsCache();
        SharedPreferences again = plugin.getSharedPreferences("game", 0);
        assertEquals("snail", again.getString("name", null));
        assertEquals(java.util.Set.of("pacman", "galaga"), again.getStringSet("roms", null));
        assertTrue(again.getBoolean("sound", false));
        assertFalse(again.contains("level"));
    }

    @Test
    public void editorRules() throws Exception {
        SharedPreferences prefs = plugin.getSharedPreferences("rules", 0);
        prefs.edit().putString("old", "x").commit();
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        prefs.registerOnSharedPreferenceChangeListener(listener);

        // a clear then a put in one commit keeps the put
        prefs.edit().clear().putString("new", "y").commit();
        assertFalse(prefs.contains("old"));
        assertEquals("y", prefs.getString("new", null));

        // removing an absent key is no change and tells no listener
        changed.clear();
        prefs.edit().remove("absent").commit();
        assertTrue(changed.isEmpty());

        // a commit with no change leaves the file untouched and still succeeds
        File file = new File(runtime.getDataDir(), "shared_prefs/rules.xml");
        // A fixed old time stamp, which would change if the commit rewrote the file.
        assertTrue(file.setLastModified(1000000L));
        assertTrue(prefs.edit().putString("new", "y").commit());
        assertEquals(1000000L, file.lastModified());

        // a null string removes its key
        prefs.edit().putString("new", null).commit();
        assertFalse(prefs.contains("new"));

        // a commit on another thread tells the listeners on the main thread
        changed.clear();
        // Joining first means the commit is done before the main looper is idled so the listener
        // calls can run.
        Thread writer = new Thread(() -> prefs.edit().putString("late", "z").commit());
        writer.start();
        writer.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("late"), changed);
    }

    @Test
    public void servicesAndResourcesAreThePlugins() {
        // The environment hands out its own package manager proxy and the plug-in's Application,
        // whose creation has already run.
        assertTrue(plugin.getPackageManager() instanceof PackageManagerProxy);
        assertTrue(plugin.getApplicationContext() instanceof DemoApplication);
        assertTrue(DemoApplication.created);
        // The inflater from the environment still inflates framework layouts.
        LayoutInflater inflater = (LayoutInflater) plugin.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        assertTrue(view instanceof android.widget.TextView);
        // The window service comes back as a dynamic proxy, while the audio service is the host's
        // own instance.
        assertTrue(Proxy.isProxyClass(plugin.getSystemService(Context.WINDOW_SERVICE).getClass()));
        assertSame(host.getSystemService(Context.AUDIO_SERVICE), plugin.getSystemService(Context.AUDIO_SERVICE));
        // getSystemService compares the activity service's name with a hidden string: the host's
        assertSame(host.getSystemService(Context.ACTIVITY_SERVICE), plugin.getSystemService(Context.ACTIVITY_SERVICE));

        assertSame(runtime.getResources(), plugin.getResources());
        assertSame(runtime.getResources().getAssets(), plugin.getAssets());
        assertEquals(PluginFixture.PACKAGE, plugin.getPackageName());
        assertSame(PackageRuntime.getClassLoader(), plugin.getClassLoader());
        assertEquals(runtime.getSourcePath(), plugin.getPackageCodePath());

        ComponentResolver config = new ComponentResolver();
        // A theme set on the resolver applies to the environment built with it; the translucent
        // theme sets windowIsTranslucent.
        config.themeResId = android.R.style.Theme_Translucent;
        ActivityEnvironment themed = new ActivityEnvironment(host.getBaseContext(), host, runtime, config);
        TypedValue value = new TypedValue();
        assertTrue(themed.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, value, true));
        // A true boolean attribute resolves to nonzero data.
        assertTrue(value.data != 0);
    }

    @Test
    public void permissionsAreTheHostProcesses() {
        String camera = "android.permission.CAMERA";
        // No permission has been granted to the host process yet, so the check denies and
        // enforcement throws.
        assertEquals(PackageManager.PERMISSION_DENIED, plugin.checkSelfPermission(camera));
        try {
            plugin.enforceCallingOrSelfPermission(camera, "camera");
            fail("a permission the process lacks is enforced");
        } catch (SecurityException expected) {
        }
        // A grant on the host's shadow is seen by the plug-in at once.
        shadowOf(host).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, plugin.checkCallingOrSelfPermission(camera));
    }

    @Test
    public void pluginBroadcastsReachOnlyThePluginsReceivers() throws Exception {
        plugin.registerReceiver(receiver, new IntentFilter("plugin.demo.PING"));
        // one at a time: Robolectric lets a receiver hold one broadcast
        plugin.sendBroadcast(new Intent("plugin.demo.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        plugin.sendOrderedBroadcast(new Intent("plugin.demo.PING"), null);
        shadowOf(Looper.getMainLooper()).idle();
        plugin.sendStickyBroadcast(new Intent("plugin.demo.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        // The host's own send of the same action is not heard, so only three of the four sends
        // arrive.
        host.sendBroadcast(new Intent("plugin.demo.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        // The receiver is handed a PluginContext, not the host's context.
        assertEquals("plugin.demo.PING in PluginContext", heard.get(0));

        heard.clear();
        plugin.unregisterReceiver(receiver);
        plugin.sendBroadcast(new Intent("plugin.demo.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());

        // The runtime receiver calls form a separate pair; unregisterRuntimeReceivers drops the
        // receiver registered through it.
        plugin.registerRuntimeReceiver(receiver, new IntentFilter("host.PING"));
        plugin.sendRuntimeBroadcast(new Intent("host.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("host.PING in PluginContext", heard.get(0));
        heard.clear();
        plugin.unregisterRuntimeReceivers();
        plugin.sendRuntimeBroadcast(new Intent("host.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());

        // a filter for a type family hears each type of it
        IntentFilter images = new IntentFilter("plugin.demo.SHARE");
        images.addDataType("image/*");
        plugin.registerReceiver(receiver, images);
        plugin.sendBroadcast(new Intent("plugin.demo.SHARE").setType("image/png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plugin.demo.SHARE in PluginContext", heard.get(0));
    }
}
