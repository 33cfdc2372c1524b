package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ContainerEncryptionParams;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstrumentationInfo;
import android.content.pm.ManifestDigest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.VerificationParams;
import android.content.pm.VerifierDeviceIdentity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dorvivia.snaillib.apkRun.runtime.PluginRegistry;

import java.util.HashSet;
import java.util.List;

/**
 * Wraps the system PackageManager and answers from the PluginRegistry first for plugin packages,
 * activities, resources and content providers. Anything the registry doesn't know goes to the
 * wrapped manager.
 */
public final class PackageManagerProxy extends PackageManager {
  private PackageManager delegate;
  private PluginRegistry registry;

  public PackageManagerProxy(PackageManager pm, PluginRegistry ar) {
    delegate = pm;
    registry = ar;
  }

  public final void addPackageToPreferred(String packageName) {
    this.delegate.addPackageToPreferred(packageName);
  }

  public final boolean addPermission(PermissionInfo info) {
    return this.delegate.addPermission(info);
  }

  public final boolean addPermissionAsync(PermissionInfo info) {
    return this.delegate.addPermissionAsync(info);
  }

  public final void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
    this.delegate.addPreferredActivity(filter, match, set, activity);
  }

  public final String[] canonicalToCurrentPackageNames(String[] packageNames) {
    return this.delegate.canonicalToCurrentPackageNames(packageNames);
  }

  /**
   * For a plugin package, a permission is granted (0) only if the plugin lists it in
   * requestedPermissions, and denied (-1) otherwise. The system is never asked. Non-plugin
   * packages go to the wrapped manager.
   */
  public final int checkPermission(String permName, String pkgName) {
    PackageInfo res = registry.getPluginPackageInfo(pkgName);
    if (res != null) {
      String[] perms = res.requestedPermissions;
      int i = 0;
      for (; i < perms.length; i++) {
        if (perms[i].equals(permName)) {
          return 0;
        }
      }
      return -1;
    }
    return this.delegate.checkPermission(permName, pkgName);
  }

  /**
   * Only the first package of each uid is compared. If either uid has no packages, -4 is returned.
   * Uid -1 is resolved through getPackagesForUid to the active plugin package.
   */
  public final int checkSignatures(int uid1, int uid2) {
    String[] packages1 = getPackagesForUid(uid1);
    String[] packages2 = getPackagesForUid(uid2);
    if (packages1.length == 0 || packages2.length == 0) {
      return -4;
    }
    return checkSignatures(packages1[0], packages2[0]);
  }


  /**
   * Package info comes through this proxy, so plugin packages are checked against the signatures
   * stored in their registry PackageInfo. For those the flags argument is not applied, so the
   * stored entry must already hold its signatures.
   */
  public final int checkSignatures(String pkg1, String pkg2) {
    PackageInfo p1;
    PackageInfo p2;
    try {
      p1 = getPackageInfo(pkg1, 64);
      p2 = getPackageInfo(pkg2, 64);
      // A missing package, whether it comes back null or throws, yields -4.
      if (p1 == null || p2 == null) {
        return -4;
      }
    } catch (NameNotFoundException nnfe) {
      nnfe.printStackTrace();
      return -4;
    }

    Signature[] s1 = p1.signatures;
    Signature[] s2 =  p2.signatures;
    if (s1 == null) {
      // Two unsigned packages count as a match of their own kind (1), not as equal signatures (0).
      return s2 == null ? 1 : -1;//first package not signed
    } else if (s2 == null) {
      return -2;//second package not signed
    }
    // Signatures are compared as sets, so order and duplicates don't matter. For example, {A, B}
    // against {B, A, A} gives 0, while {A} against {A, B} gives -3.
    HashSet<Signature> set1 = new HashSet<Signature>();
    for (Signature sig : s1) {
      set1.add(sig);
    }
    HashSet<Signature> set2 = new HashSet<Signature>();
    for (Signature sig : s2) {
      set2.add(sig);
    }
    // Both packages must carry the same set of signatures.
    if (set1.equals(set2)) {
      return 0;
    }
    return -3;//signatures don't match
  }

  public final void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
    this.delegate.clearApplicationUserData(packageName, observer);
  }

  public final void clearPackagePreferredActivities(String packageName) {
    this.delegate.clearPackagePreferredActivities(packageName);
  }

  public final String[] currentToCanonicalPackageNames(String[] packageNames) {
    return this.delegate.currentToCanonicalPackageNames(packageNames);
  }

  public final void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
    this.delegate.deleteApplicationCacheFiles(packageName, observer);
  }

  public final void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
    this.delegate.deletePackage(packageName, observer, flags);
  }

  public final void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
  }

  public final void freeStorage(long freeStorageSize, IntentSender pi) {
    this.delegate.freeStorage(freeStorageSize, pi);
  }

  public final void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
    this.delegate.freeStorageAndNotify(freeStorageSize, observer);
  }

  public final Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
    // Passing this proxy as the manager makes loadIcon fetch resources through
    // getResourcesForApplication. That way plugin activities get icons from the plugin's own
    // Resources.
    return getActivityInfo(activityName, 0).loadIcon(this);
  }

  /**
   * An explicit component can be a plugin activity, so it is resolved here. Implicit intents go
   * straight to the system.
   */
  public final Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
    if (intent.getComponent() != null) {
      return getActivityIcon(intent.getComponent());
    }
    return this.delegate.getActivityIcon(intent);
  }

  public final ActivityInfo getActivityInfo(ComponentName className, int flags) throws NameNotFoundException {
    // Plugin activities are found by class name alone, so the package part of the ComponentName is
    // ignored. The flags are ignored too when the registry answers.
    ActivityInfo res = registry.getPluginActivityInfo(className.getClassName());
    if (res == null)
      return this.delegate.getActivityInfo(className, flags);
    return res;
  }

  public final Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
    return getActivityInfo(activityName, 0).loadLogo(this);
  }


  public final Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
    if (intent.getComponent() != null) {
      return getActivityLogo(intent.getComponent());
    }
    return this.delegate.getActivityLogo(intent);
  }

  public final List getAllPermissionGroups(int flags) {
    return this.delegate.getAllPermissionGroups(flags);
  }

  public final int getApplicationEnabledSetting(String packageName) {
    return this.delegate.getApplicationEnabledSetting(packageName);
  }

  /**
   * Loaded through this proxy so that plugin applications use plugin resources.
   */
  public final Drawable getApplicationIcon(ApplicationInfo info) {
    return info.loadIcon(this);
  }

  public final Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
    return getApplicationIcon(getApplicationInfo(packageName, 0));
  }

  public final ApplicationInfo getApplicationInfo(String className, int flags) throws NameNotFoundException {
    // Callers in this class pass a package name here. A registry entry is returned whatever the
    // flags are.
    ApplicationInfo res = registry.getPluginApplicationInfo(className);
    if (res == null)
      return this.delegate.getApplicationInfo(className, flags);
    return res;
  }

  public final CharSequence getApplicationLabel(ApplicationInfo info) {
    return info.loadLabel(this);
  }

  public final Drawable getApplicationLogo(ApplicationInfo info) {
    return info.loadLogo(this);
  }

  public final Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
    return getApplicationLogo(getApplicationInfo(packageName, 0));
  }

  public final int getComponentEnabledSetting(ComponentName componentName) {
    return this.delegate.getComponentEnabledSetting(componentName);
  }

  public final Drawable getDefaultActivityIcon() {
    return this.delegate.getDefaultActivityIcon();
  }

  /**
   * If appInfo is null it is looked up by package name, and an unknown package gives null. A
   * failed resource lookup also ends in null rather than an exception.
   */
  public final Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
    if (appInfo == null) {
      try {
        appInfo = getApplicationInfo(packageName, 0);
      } catch (NameNotFoundException nnfe) {
        return null;
      }
    }
    Drawable dr = null;
    try {
      Resources r = getResourcesForApplication(appInfo);
      dr = r.getDrawable(resid);
    } catch (NameNotFoundException e) {
      (new Object[1])[0] = appInfo.packageName;
    } catch (RuntimeException rte) {
      Object[] args = {appInfo.packageName, rte.toString()};
    }
    return dr;
  }

  public final List getInstalledApplications(int flags) {
    return this.delegate.getInstalledApplications(flags);
  }

  public final List getInstalledPackages(int flags) {
    return this.delegate.getInstalledPackages(flags);
  }

  public final List getInstalledPackages(int flags, int userId) {
    return null;
  }

  public final String getInstallerPackageName(String packageName) {
    return this.delegate.getInstallerPackageName(packageName);
  }

  public final InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getInstrumentationInfo(className, flags);
  }

  public final Intent getLaunchIntentForPackage(String packageName) {
    return null;
  }

  public final String getNameForUid(int uid) {
    // Uid -1 stands for the running plugin. It dereferences the registry's active package, so one
    // must be set before this uid is queried.
    if (uid == -1) {
      return registry.getActivePackage().packageName;
    }
    return this.delegate.getNameForUid(uid);
  }

  public final int[] getPackageGids(String packageName) throws NameNotFoundException {
    // A plugin package reports the gids stored in its registry PackageInfo.
    PackageInfo res = registry.getPluginPackageInfo(packageName);
    if (res != null)
      return res.gids;
    return this.delegate.getPackageGids(packageName);
  }

  public final PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
    // Registry entries take precedence over installed packages of the same name, and are returned
    // unchanged whatever flags are asked for.
    PackageInfo res = registry.getPluginPackageInfo(packageName);
    if (res == null) {
      return this.delegate.getPackageInfo(packageName, flags);
    }
    return res;
  }


  public final void getPackageSizeInfo(String packageName, int userHandle, IPackageStatsObserver observer) {
  }

  public final void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
  }

  public final int getPackageUid(String packageName, int userHandle) {
    return 0;
  }

  public final String[] getPackagesForUid(int uid) {
    // Uid -1 maps to the single active plugin package. This mirrors getNameForUid and lets
    // checkSignatures(int, int) compare plugins.
    if (uid == -1) {
      return new String[]{registry.getActivePackage().packageName};
    }
    return this.delegate.getPackagesForUid(uid);
  }

  public final List getPackagesHoldingPermissions(String[] permissions, int flags) {
    return null;
  }

  public final PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws NameNotFoundException {
    return this.delegate.getPermissionGroupInfo(name, flags);
  }

  public final PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
    return this.delegate.getPermissionInfo(name, flags);
  }

  public final int getPreferredActivities(List outFilters, List outActivities, String packageName) {
    return this.delegate.getPreferredActivities(outFilters, outActivities, packageName);
  }

  public final List getPreferredPackages(int flags) {
    return this.delegate.getPreferredPackages(flags);
  }

  public final ProviderInfo getProviderInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getProviderInfo(className, flags);
  }

  public final ActivityInfo getReceiverInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getReceiverInfo(className, flags);
  }

  public final Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
    // Uses the activity's own applicationInfo, so a plugin activity is mapped to its plugin's
    // Resources.
    return getResourcesForApplication(getActivityInfo(activityName, 0).applicationInfo);
  }

  public final Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
    // Plugin Resources are keyed by package name. Only when the registry has none does the system
    // load them.
    Resources res = registry.getPluginResources(app.packageName);
    if (res == null)
      return this.delegate.getResourcesForApplication(app);
    return res;
  }

  public final Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
    return getResourcesForApplication(getApplicationInfo(appPackageName, 0));
  }

  public final Resources getResourcesForApplicationAsUser(String appPackageName, int userId) {
    return null;
  }

  public final ServiceInfo getServiceInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getServiceInfo(className, flags);
  }

  public final FeatureInfo[] getSystemAvailableFeatures() {
    return this.delegate.getSystemAvailableFeatures();
  }

  public final String[] getSystemSharedLibraryNames() {
    return this.delegate.getSystemSharedLibraryNames();
  }

  /**
   * Follows the same lookup and null-on-failure rules as getDrawable.
   */
  public final CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
    if (appInfo == null) {
      try {
        appInfo = getApplicationInfo(packageName, 0);
      } catch (NameNotFoundException e) {
        return null;
      }
    }
    CharSequence text = null;
    try {
      Resources r = getResourcesForApplication(appInfo);
      text = r.getText(resid);
    } catch (NameNotFoundException e) {
      (new Object[1])[0] = appInfo.packageName;
    } catch (RuntimeException rte) {
      Object[] args = {appInfo.packageName, rte.toString()};
    }
    return text;
  }

  public final int getUidForSharedUser(String sharedUserName) throws NameNotFoundException {
    return this.delegate.getUidForSharedUser(sharedUserName);
  }

  public final VerifierDeviceIdentity getVerifierDeviceIdentity() {
    return null;
  }

  /**
   * Follows the same lookup and null-on-failure rules as getDrawable.
   */
  public final XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
    if (appInfo == null) {
      try {
        appInfo = getApplicationInfo(packageName, 0);
      } catch (NameNotFoundException e) {
        return null;
      }
    }
    XmlResourceParser xml = null;
    try {
      Resources r = getResourcesForApplication(appInfo);
      xml = r.getXml(resid);
    } catch (RuntimeException rte) {
      Object[] args = {appInfo.packageName, rte.toString()};
    } catch (NameNotFoundException e) {
      (new Object[1])[0] = appInfo.packageName;
    }
    return xml;
  }

  public final void grantPermission(String packageName, String permissionName) {

  }


  public final boolean hasSystemFeature(String name) {
    return this.delegate.hasSystemFeature(name);
  }

  public final int installExistingPackage(String packageName) {
    return 0;
  }

  public final void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName) {
    (new Object[1])[0] = packageURI.toString();
  }

  public final void installPackageWithVerification(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName, Uri verificationURI, ManifestDigest manifestDigest, ContainerEncryptionParams encryptionParams) {

  }

  public final void installPackageWithVerificationAndEncryption(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName, VerificationParams verificationParams, ContainerEncryptionParams encryptionParams) {

  }

  public final boolean isSafeMode() {
    return this.delegate.isSafeMode();
  }

  public final void movePackage(String packageName, IPackageMoveObserver observer, int flags) {
    this.delegate.movePackage(packageName, observer, flags);
  }

  public final List queryBroadcastReceivers(Intent intent, int flags) {
    return this.delegate.queryBroadcastReceivers(intent, flags);
  }

  public final List queryBroadcastReceivers(Intent intent, int flags, int userId) {
    return null;
  }

  public final List queryContentProviders(String processName, int uid, int flags) {
    // Any non-null registry result, even an empty list, replaces the system list entirely. It is
    // not merged with it.
    List res = registry.queryPluginContentProviders(processName, uid);
    if (res == null)
      return this.delegate.queryContentProviders(processName, uid, flags);
    return res;
  }

  public final List queryInstrumentation(String targetPackage, int flags) {
    return this.delegate.queryInstrumentation(targetPackage, flags);
  }

  public final List queryIntentActivities(Intent intent, int flags) {
    // System matches come first, and plugin matches are appended to the list the wrapped manager
    // returned. resolveActivity depends on this order.
    List list = this.delegate.queryIntentActivities(intent, flags);
    List res = registry.queryPluginIntentActivities(intent);
    if (res != null) {
      list.addAll(res);
    }
    return list;
  }


  public final List queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
    return null;
  }

  public final List queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
    return this.delegate.queryIntentActivityOptions(caller, specifics, intent, flags);
  }

  public final List queryIntentServices(Intent intent, int flags) {
    return this.delegate.queryIntentServices(intent, flags);
  }

  public final List queryIntentServicesAsUser(Intent intent, int flags, int userId) {
    return null;
  }

  public final List queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
    return this.delegate.queryPermissionsByGroup(group, flags);
  }

  public final void removePackageFromPreferred(String packageName) {
    this.delegate.removePackageFromPreferred(packageName);
  }

  public final void removePermission(String name) {
    this.delegate.removePermission(name);
  }

  public final void replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
    this.delegate.replacePreferredActivity(filter, match, set, activity);
  }

  public final ResolveInfo resolveActivity(Intent intent, int flags) {
    // It takes the first combined match, so a system activity wins over a plugin one when both
    // match. The wrapped manager is asked again only when nothing matched at all.
    List res = queryIntentActivities(intent, flags);
    if (res != null && !res.isEmpty()) {
      return (ResolveInfo) res.get(0);
    }
    return this.delegate.resolveActivity(intent, flags);
  }


  public final ResolveInfo resolveActivityAsUser(Intent intent, int flags, int userId) {
    return null;
  }

  public final ProviderInfo resolveContentProvider(String name, int flags) {
    return this.delegate.resolveContentProvider(name, flags);
  }

  public final ResolveInfo resolveService(Intent intent, int flags) {
    return this.delegate.resolveService(intent, flags);
  }

  public final void revokePermission(String arg1, String arg2) {

  }

  public final void setApplicationEnabledSetting(String packageName, int newState, int flags) {
    this.delegate.setApplicationEnabledSetting(packageName, newState, flags);
  }

  public final void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
    this.delegate.setComponentEnabledSetting(componentName, newState, flags);
  }

  public final void setInstallerPackageName(String targetPackage, String installerPackageName) {

  }

  public final void verifyPendingInstall(int id, int verificationCode) {

  }
}
