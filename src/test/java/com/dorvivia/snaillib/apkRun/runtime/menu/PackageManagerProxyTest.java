/*
 * Checks the package manager in a plug-in's environment. Queries about the plug-in's package are
 * answered from the runtime's loaded PackageInfo and Resources; other packages go to the host's
 * Robolectric package manager. load() runs before each test. The tests change fields of info,
 * namely requestedPermissions and signatures, and pm's answers reflect those changes.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.dorvivia.snaillib.apkRun.PluginFixture;
import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerProxyTest {
    private static final String PLUGIN = PluginFixture.PACKAGE;
    private PackageRuntime runtime;
    private PackageInfo info;
    private PackageManager pm;

    @Before
    public void load() {
        runtime = PluginFixture.load();
        info = runtime.getLoadedPackageInfo();
        pm = PluginFixture.environment(runtime).getPackageManager();
    }

    @Test
    public void answersForThePluginFromItsRegistry() throws Exception {
        String host = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName main = new ComponentName(PLUGIN, "plugin.demo.MainActivity");
        // assertSame: the proxy returns the registry's own objects, not copies.
        assertSame(info, pm.getPackageInfo(PLUGIN, 0));
        assertSame(info.applicationInfo, pm.getApplicationInfo(PLUGIN, 0));
        assertEquals("plugin.demo.MainActivity", pm.getActivityInfo(main, 0).name);
        assertSame(info.gids, pm.getPackageGids(PLUGIN));
        assertSame(runtime.getResources(), pm.getResourcesForApplication(PLUGIN));
        assertSame(runtime.getResources(), pm.getResourcesForActivity(main));
        // labelRes is resolved against the plug-in's resources, which gives the plug-in's label.
        assertEquals("Demo Plugin", pm.getText(PLUGIN, info.applicationInfo.labelRes, null).toString());
        assertEquals("Demo Plugin", pm.getApplicationLabel(info.applicationInfo).toString());
        // the plug-in's 16px icon, not the system's default one
        assertEquals(16, pm.getDrawable(PLUGIN, info.applicationInfo.icon, null).getIntrinsicWidth());
        assertEquals(16, pm.getApplicationIcon(PLUGIN).getIntrinsicWidth());
        assertEquals(16, pm.getActivityIcon(main).getIntrinsicWidth());
        // Uid -1 is answered as the plug-in's package, both for its name and for the package list.
        assertEquals(PLUGIN, pm.getNameForUid(-1));
        assertArrayEquals(new String[]{PLUGIN}, pm.getPackagesForUid(-1));
        List<ProviderInfo> providers = pm.queryContentProviders(PLUGIN, 0, 0);
        assertEquals("plugin.demo.DemoProvider", providers.get(0).name);
        // anything else goes to the wrapped manager
        assertEquals(host, pm.getPackageInfo(host, 0).packageName);
    }

    @Test
    public void pluginActivityMatchesFollowTheSystems() {
        Intent show = new Intent("plugin.demo.action.SHOW", Uri.parse("demo:page"));
        ResolveInfo system = new ResolveInfo();
        system.activityInfo = new ActivityInfo();
        system.activityInfo.packageName = "com.system";
        system.activityInfo.name = "com.system.Viewer";
        // Registers a matching activity on the host's manager, so the proxy's answer can be seen
        // to combine both sources.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(show, system);

        List<ResolveInfo> matches = pm.queryIntentActivities(show, 0);
        // The system's match comes first and the plug-in's activity is appended, so
        // resolveActivity picks the system's.
        assertEquals(2, matches.size());
        assertEquals("com.system.Viewer", matches.get(0).activityInfo.name);
        assertEquals("plugin.demo.MainActivity", matches.get(1).activityInfo.name);
        assertEquals("com.system.Viewer", pm.resolveActivity(show, 0).activityInfo.name);
    }

    @Test
    public void checkPermissionAnswersFromThePluginsRequests() {
        // The plug-in requests INTERNET and not CAMERA, so the first check is granted and the
        // second denied.
        assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPermission("android.permission.INTERNET", PLUGIN));
        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission("android.permission.CAMERA", PLUGIN));
        // a plug-in that requests no permission is denied every one
        info.requestedPermissions = null;
        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission("android.permission.INTERNET", PLUGIN));
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo other = new PackageInfo();
        other.packageName = packageName;
        // With no signatures, the array is left null rather than empty.
        other.signatures = signatures.length == 0 ? null : signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
    }

    @Test
    public void checkSignaturesComparesSignatureSets() {
        Signature a = new Signature("0a0a");
        Signature b = new Signature("0b0b");
        install("other.unsigned");
        install("other.ab", b, a, a);
        install("other.a", a);

        assertEquals(PackageManager.SIGNATURE_UNKNOWN_PACKAGE, pm.checkSignatures(PLUGIN, "no.such.package"));
        // Uid -1 is the plug-in, but uid 99999 matches no package, so the result is UNKNOWN.
        assertEquals(PackageManager.SIGNATURE_UNKNOWN_PACKAGE, pm.checkSignatures(-1, 99999));
        // 1 is PackageManager.SIGNATURE_NEITHER_SIGNED, so the plug-in as loaded has no
        // signatures.
        assertEquals(1, pm.checkSignatures(PLUGIN, "other.unsigned"));
        // The unsigned plug-in passed first gives FIRST_NOT_SIGNED; swapping the arguments gives
        // SECOND_NOT_SIGNED.
        assertEquals(PackageManager.SIGNATURE_FIRST_NOT_SIGNED, pm.checkSignatures(PLUGIN, "other.a"));
        assertEquals(PackageManager.SIGNATURE_SECOND_NOT_SIGNED, pm.checkSignatures("other.a", PLUGIN));
        info.signatures = new Signature[]{a, b};
        // Compared as sets: {a, b} matches {b, a, a} despite the order and the duplicate.
        assertEquals(PackageManager.SIGNATURE_MATCH, pm.checkSignatures(PLUGIN, "other.ab"));
        // {a, b} against {a} differs as a set, so the result is NO_MATCH.
        assertEquals(PackageManager.SIGNATURE_NO_MATCH, pm.checkSignatures(PLUGIN, "other.a"));
    }
}
