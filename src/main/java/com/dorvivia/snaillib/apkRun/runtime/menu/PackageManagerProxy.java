/*
 * Wraps a system PackageManager so that code running from a plugin APK sees the plugin's own
 * package, application, activity, permission and resource data. Most lookups ask the
 * PluginRegistry first and fall back to the wrapped manager only when the registry returns null.
 * Intent activity queries instead merge both sources, and many calls pass straight through to the
 * wrapped manager. A uid of -1 is treated as the registry's active package. Icon, logo and label
 * loading hands this proxy, not the wrapped manager, to the framework's load methods, so drawables
 * and text come back through getDrawable, getText and getResourcesForApplication and pick up
 * plugin Resources.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.Signature;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.VolumeInfo;

import com.dorvivia.snaillib.apkRun.runtime.PluginRegistry;

import java.util.HashSet;
import java.util.List;

public final class PackageManagerProxy extends PackageManager {
  /**
   * Wrapped system manager. It answers every call this class does not answer itself, and every
   * plugin-aware call for which the registry has nothing.
   */
  private PackageManager delegate;
  /**
   * Source of plugin data: package, application and activity info, Resources, content providers,
   * intent matches and the active package. A null from one of its lookups means the name is not a
   * plugin's, and the call is sent on to delegate.
   */
  private PluginRegistry registry;

  /**
   * Both references are stored as given, without null checks, and later calls dereference them.
   */
  public PackageManagerProxy(PackageManager delegate, PluginRegistry registry) {
    this.delegate = delegate;
    this.registry = registry;
  }

  public final void addCrossProfileIntentFilter(IntentFilter arg0, int arg1, int arg2, int arg3) {
    this.delegate.addCrossProfileIntentFilter(arg0, arg1, arg2, arg3);
  }

  public final void addOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener arg0) {
    this.delegate.addOnPermissionsChangeListener(arg0);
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

  public final boolean arePermissionsIndividuallyControlled() {
    return this.delegate.arePermissionsIndividuallyControlled();
  }

  public final String[] canonicalToCurrentPackageNames(String[] packageNames) {
    return this.delegate.canonicalToCurrentPackageNames(packageNames);
  }

  public final boolean canRequestPackageInstalls() {
    return this.delegate.canRequestPackageInstalls();
  }

  /**
   * For a plugin package, a permission is granted only if the plugin lists it in
   * requestedPermissions, and denied otherwise. The system is never asked. Non-plugin
   * packages go to the wrapped manager.
   */
  public final int checkPermission(String permName, String pkgName) {
    PackageInfo res = registry.getPluginPackageInfo(pkgName);
    if (res != null) {
      String[] perms = res.requestedPermissions;
      int i = 0;
      // A plugin with null requestedPermissions never enters the loop and is denied every
      // permission. Matching is exact string equality. Example: requestedPermissions
      // {android.permission.CAMERA, android.permission.INTERNET} with permName
      // android.permission.INTERNET matches at i = 1 and returns PERMISSION_GRANTED. With
      // android.permission.RECORD_AUDIO the loop runs off the end and the method returns
      // PERMISSION_DENIED.
      for (; perms != null && i < perms.length; i++) {
        if (perms[i].equals(permName)) {
          return PERMISSION_GRANTED;
        }
      }
      return PERMISSION_DENIED;
    }
    // Reached only when the registry has no PackageInfo for pkgName, so a system package gets the
    // system's answer.
    return this.delegate.checkPermission(permName, pkgName);
  }

  /**
   * Only the first package of each uid is compared. If either uid has no packages, the answer is
   * SIGNATURE_UNKNOWN_PACKAGE.
   * Uid -1 is resolved through getPackagesForUid to the active plugin package.
   */
  public final int checkSignatures(int uid1, int uid2) {
    String[] packages1 = getPackagesForUid(uid1);
    String[] packages2 = getPackagesForUid(uid2);
    if (packages1 == null || packages2 == null || packages1.length == 0 || packages2.length == 0) {
      return SIGNATURE_UNKNOWN_PACKAGE;
    }
    // The string overload does the comparison. Example: uid1 = -1 and a uid whose first package is
    // P compare the active plugin's registry signatures against P's signatures.
    return checkSignatures(packages1[0], packages2[0]);
  }


  public final int checkSignatures(String pkg1, String pkg2) {
    PackageInfo p1;
    PackageInfo p2;
    try {
      // Goes through this class's getPackageInfo, so a plugin package's signatures come from its
      // registry PackageInfo rather than from the system.
      p1 = getPackageInfo(pkg1, GET_SIGNATURES);
      p2 = getPackageInfo(pkg2, GET_SIGNATURES);
      // A missing package, whether it comes back null or throws, is an unknown package.
      if (p1 == null || p2 == null) {
        return SIGNATURE_UNKNOWN_PACKAGE;
      }
    } catch (NameNotFoundException nnfe) {
      nnfe.printStackTrace();
      return SIGNATURE_UNKNOWN_PACKAGE;
    }

    Signature[] s1 = p1.signatures;
    Signature[] s2 =  p2.signatures;
    if (s1 == null) {
      // Two unsigned packages count as a match of their own kind, not as equal signatures.
      return s2 == null ? SIGNATURE_NEITHER_SIGNED : SIGNATURE_FIRST_NOT_SIGNED;
    } else if (s2 == null) {
      return SIGNATURE_SECOND_NOT_SIGNED;
    }
    // Signatures are compared as sets, so order and duplicates don't matter. For example, {A, B}
    // against {B, A, A} match, while {A} against {A, B} do not.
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
      return SIGNATURE_MATCH;
    }
    return SIGNATURE_NO_MATCH;
  }

  public final void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
    this.delegate.clearApplicationUserData(packageName, observer);
  }

  public final void clearCrossProfileIntentFilters(int arg0) {
    this.delegate.clearCrossProfileIntentFilters(arg0);
  }

  public final void clearInstantAppCookie() {
    this.delegate.clearInstantAppCookie();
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

  public final void deleteApplicationCacheFilesAsUser(String arg0, int arg1, IPackageDataObserver arg2) {
    this.delegate.deleteApplicationCacheFilesAsUser(arg0, arg1, arg2);
  }

  public final void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
    this.delegate.deletePackage(packageName, observer, flags);
  }

  public final void deletePackageAsUser(String arg0, IPackageDeleteObserver arg1, int arg2, int arg3) {
    this.delegate.deletePackageAsUser(arg0, arg1, arg2, arg3);
  }

  public final void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
  }

  public final void flushPackageRestrictionsAsUser(int arg0) {
    this.delegate.flushPackageRestrictionsAsUser(arg0);
  }

  public final void freeStorage(long freeStorageSize, IntentSender pi) {
    this.delegate.freeStorage(freeStorageSize, pi);
  }

  public final void freeStorage(String arg0, long arg1, IntentSender arg2) {
    this.delegate.freeStorage(arg0, arg1, arg2);
  }

  public final void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
    this.delegate.freeStorageAndNotify(freeStorageSize, observer);
  }

  public final void freeStorageAndNotify(String arg0, long arg1, IPackageDataObserver arg2) {
    this.delegate.freeStorageAndNotify(arg0, arg1, arg2);
  }

  /**
   * Banners come only from delegate, unlike icons and logos, so a plugin activity's banner is not
   * resolved through the registry.
   */
  public final Drawable getActivityBanner(ComponentName arg0) throws PackageManager.NameNotFoundException {
    return this.delegate.getActivityBanner(arg0);
  }

  public final Drawable getActivityBanner(Intent arg0) throws PackageManager.NameNotFoundException {
    return this.delegate.getActivityBanner(arg0);
  }

  public final Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
    // The ActivityInfo comes from getActivityInfo, so a plugin activity is found in the registry.
    // loadIcon is given this proxy rather than delegate, so the image lookup stays on this class's
    // plugin-aware path. Flags 0 is passed, and flags have no effect on the registry path anyway.
    return getActivityInfo(activityName, 0).loadIcon(this);
  }

  public final Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
    // Only an explicit component is looked up through the registry. An implicit intent goes to
    // delegate alone, even when queryIntentActivities would list a plugin match for it.
    if (intent.getComponent() != null) {
      return getActivityIcon(intent.getComponent());
    }
    return this.delegate.getActivityIcon(intent);
  }

  public final ActivityInfo getActivityInfo(ComponentName className, int flags) throws NameNotFoundException {
    // Plugin activities are keyed by class name only. The ComponentName's package and the flags
    // are not consulted, and the registry's ActivityInfo is returned as it is.
    ActivityInfo res = registry.getPluginActivityInfo(className.getClassName());
    if (res == null)
      return this.delegate.getActivityInfo(className, flags);
    return res;
  }

  public final Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
    // Same path as getActivityIcon: a registry-aware ActivityInfo, then loadLogo with this proxy.
    return getActivityInfo(activityName, 0).loadLogo(this);
  }


  public final Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
    // Mirrors getActivityIcon(Intent): explicit components take the registry path, and implicit
    // intents go to delegate.
    if (intent.getComponent() != null) {
      return getActivityLogo(intent.getComponent());
    }
    return this.delegate.getActivityLogo(intent);
  }

  public final List<IntentFilter> getAllIntentFilters(String arg0) {
    return this.delegate.getAllIntentFilters(arg0);
  }

  public final List getAllPermissionGroups(int flags) {
    return this.delegate.getAllPermissionGroups(flags);
  }

  public final Drawable getApplicationBanner(ApplicationInfo arg0) {
    return this.delegate.getApplicationBanner(arg0);
  }

  public final Drawable getApplicationBanner(String arg0) throws PackageManager.NameNotFoundException {
    return this.delegate.getApplicationBanner(arg0);
  }

  public final int getApplicationEnabledSetting(String packageName) {
    return this.delegate.getApplicationEnabledSetting(packageName);
  }

  public final boolean getApplicationHiddenSettingAsUser(String arg0, UserHandle arg1) {
    return this.delegate.getApplicationHiddenSettingAsUser(arg0, arg1);
  }

  public final Drawable getApplicationIcon(ApplicationInfo info) {
    // Handing this proxy to loadIcon keeps the lookup inside this class. An application whose
    // package the registry knows gets its icon from the plugin's Resources through getDrawable.
    return info.loadIcon(this);
  }

  public final Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
    // The ApplicationInfo comes from the registry when it knows packageName. Otherwise delegate
    // answers, and it throws NameNotFoundException for a package it does not have.
    return getApplicationIcon(getApplicationInfo(packageName, 0));
  }

  public final ApplicationInfo getApplicationInfo(String className, int flags) throws NameNotFoundException {
    // Callers in this class pass a package name here. The registry is asked first, flags apply
    // only on the delegate path, and the registry's ApplicationInfo is returned as it is.
    ApplicationInfo res = registry.getPluginApplicationInfo(className);
    if (res == null)
      return this.delegate.getApplicationInfo(className, flags);
    return res;
  }

  public final ApplicationInfo getApplicationInfoAsUser(String arg0, int arg1, int arg2) throws PackageManager.NameNotFoundException {
    // The AsUser variant skips the registry and asks only delegate.
    return this.delegate.getApplicationInfoAsUser(arg0, arg1, arg2);
  }

  public final CharSequence getApplicationLabel(ApplicationInfo info) {
    // loadLabel receives this proxy, so a label resource is read through getText and therefore
    // through the plugin lookup in getResourcesForApplication.
    return info.loadLabel(this);
  }

  public final Drawable getApplicationLogo(ApplicationInfo info) {
    // Same pattern as getApplicationIcon, applied to the logo.
    return info.loadLogo(this);
  }

  public final Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
    return getApplicationLogo(getApplicationInfo(packageName, 0));
  }

  public final Intent getCarLaunchIntentForPackage(String arg0) {
    return this.delegate.getCarLaunchIntentForPackage(arg0);
  }

  public final ChangedPackages getChangedPackages(int arg0) {
    return this.delegate.getChangedPackages(arg0);
  }

  public final int getComponentEnabledSetting(ComponentName componentName) {
    return this.delegate.getComponentEnabledSetting(componentName);
  }

  public final Drawable getDefaultActivityIcon() {
    // Also the last fallback of loadUnbadgedItemIcon, used when neither an item nor its
    // application yields a drawable.
    return this.delegate.getDefaultActivityIcon();
  }

  public final String getDefaultBrowserPackageNameAsUser(int arg0) {
    return this.delegate.getDefaultBrowserPackageNameAsUser(arg0);
  }

  public final Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
    // With no ApplicationInfo supplied, one is looked up by packageName through
    // getApplicationInfo. An unknown package makes the method return null instead of throwing.
    if (appInfo == null) {
      try {
        appInfo = getApplicationInfo(packageName, 0);
      } catch (NameNotFoundException nnfe) {
        return null;
      }
    }
    Drawable dr = null;
    try {
      // Resources come from getResourcesForApplication, so a plugin's drawable id is resolved
      // against the plugin's own Resources, not the host's. A missing package or a failing
      // resource lookup, such as an id absent from those Resources, leaves dr null.
      // loadUnbadgedItemIcon relies on that null to move on to its next fallback.
      Resources r = getResourcesForApplication(appInfo);
      dr = r.getDrawable(resid);
    } catch (NameNotFoundException e) {
    } catch (RuntimeException rte) {
    }
    return dr;
  }

  public final ComponentName getHomeActivities(List<ResolveInfo> arg0) {
    return this.delegate.getHomeActivities(arg0);
  }

  public final List getInstalledApplications(int flags) {
    // Registry applications are not added; only delegate's installed list is returned.
    return this.delegate.getInstalledApplications(flags);
  }

  public final List<ApplicationInfo> getInstalledApplicationsAsUser(int arg0, int arg1) {
    return this.delegate.getInstalledApplicationsAsUser(arg0, arg1);
  }

  public final List getInstalledPackages(int flags) {
    // Plugin packages from the registry are not included; the list is delegate's installed set
    // only.
    return this.delegate.getInstalledPackages(flags);
  }

  public final List getInstalledPackages(int flags, int userId) {
    return null;
  }

  public final List<PackageInfo> getInstalledPackagesAsUser(int arg0, int arg1) {
    return this.delegate.getInstalledPackagesAsUser(arg0, arg1);
  }

  public final String getInstallerPackageName(String packageName) {
    return this.delegate.getInstallerPackageName(packageName);
  }

  public final int getInstallReason(String arg0, UserHandle arg1) {
    return this.delegate.getInstallReason(arg0, arg1);
  }

  public final String getInstantAppAndroidId(String arg0, UserHandle arg1) {
    return this.delegate.getInstantAppAndroidId(arg0, arg1);
  }

  public final byte[] getInstantAppCookie() {
    return this.delegate.getInstantAppCookie();
  }

  public final int getInstantAppCookieMaxBytes() {
    return this.delegate.getInstantAppCookieMaxBytes();
  }

  public final int getInstantAppCookieMaxSize() {
    return this.delegate.getInstantAppCookieMaxSize();
  }

  public final Drawable getInstantAppIcon(String arg0) {
    return this.delegate.getInstantAppIcon(arg0);
  }

  public final ComponentName getInstantAppInstallerComponent() {
    return this.delegate.getInstantAppInstallerComponent();
  }

  public final ComponentName getInstantAppResolverSettingsComponent() {
    return this.delegate.getInstantAppResolverSettingsComponent();
  }

  public final List<InstantAppInfo> getInstantApps() {
    return this.delegate.getInstantApps();
  }

  public final InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getInstrumentationInfo(className, flags);
  }

  public final List<IntentFilterVerificationInfo> getIntentFilterVerifications(String arg0) {
    return this.delegate.getIntentFilterVerifications(arg0);
  }

  public final int getIntentVerificationStatusAsUser(String arg0, int arg1) {
    return this.delegate.getIntentVerificationStatusAsUser(arg0, arg1);
  }

  public final KeySet getKeySetByAlias(String arg0, String arg1) {
    return this.delegate.getKeySetByAlias(arg0, arg1);
  }

  public final Intent getLaunchIntentForPackage(String packageName) {
    return null;
  }

  public final Intent getLeanbackLaunchIntentForPackage(String arg0) {
    return this.delegate.getLeanbackLaunchIntentForPackage(arg0);
  }

  public final int getMoveStatus(int arg0) {
    return this.delegate.getMoveStatus(arg0);
  }

  public final String getNameForUid(int uid) {
    // Uid -1 stands for the active plugin package. The registry must have an active package at
    // this point, because its packageName is read without a null check.
    if (uid == -1) {
      return registry.getActivePackage().packageName;
    }
    return this.delegate.getNameForUid(uid);
  }

  public final String[] getNamesForUids(int[] arg0) {
    // Each uid goes to delegate unchanged; the -1 mapping used by getNameForUid and
    // getPackagesForUid is not applied here.
    return this.delegate.getNamesForUids(arg0);
  }

  public final List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo arg0) {
    return this.delegate.getPackageCandidateVolumes(arg0);
  }

  public final VolumeInfo getPackageCurrentVolume(ApplicationInfo arg0) {
    return this.delegate.getPackageCurrentVolume(arg0);
  }

  public final int[] getPackageGids(String packageName) throws NameNotFoundException {
    // A plugin's gids are returned exactly as stored in its PackageInfo, including null.
    PackageInfo res = registry.getPluginPackageInfo(packageName);
    if (res != null)
      return res.gids;
    return this.delegate.getPackageGids(packageName);
  }

  public final int[] getPackageGids(String arg0, int arg1) throws PackageManager.NameNotFoundException {
    // This overload skips the registry, so even a plugin package name is sent to delegate.
    return this.delegate.getPackageGids(arg0, arg1);
  }

  public final PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
    // The registry's PackageInfo wins, and flags are ignored for it. A caller asking for extra
    // fields, such as GET_SIGNATURES in checkSignatures, gets only what the registry filled in.
    PackageInfo res = registry.getPluginPackageInfo(packageName);
    if (res == null) {
      return this.delegate.getPackageInfo(packageName, flags);
    }
    return res;
  }


  public final PackageInfo getPackageInfo(VersionedPackage arg0, int arg1) throws PackageManager.NameNotFoundException {
    // The VersionedPackage overload bypasses the registry, like the AsUser variant below.
    return this.delegate.getPackageInfo(arg0, arg1);
  }

  public final PackageInfo getPackageInfoAsUser(String arg0, int arg1, int arg2) throws PackageManager.NameNotFoundException {
    return this.delegate.getPackageInfoAsUser(arg0, arg1, arg2);
  }

  public final PackageInstaller getPackageInstaller() {
    return this.delegate.getPackageInstaller();
  }

  public final void getPackageSizeInfo(String packageName, int userHandle, IPackageStatsObserver observer) {
  }

  public final void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
  }

  public final void getPackageSizeInfoAsUser(String arg0, int arg1, IPackageStatsObserver arg2) {
    this.delegate.getPackageSizeInfoAsUser(arg0, arg1, arg2);
  }

  public final int getPackageUid(String packageName, int userHandle) {
    return 0;
  }

  public final String[] getPackagesForUid(int uid) {
    // For uid -1 this returns a one-element array holding the active plugin package.
    // checkSignatures(int, int) compares element 0, so that plugin is what uid -1 means there.
    // getActivePackage must be non-null.
    if (uid == -1) {
      return new String[]{registry.getActivePackage().packageName};
    }
    return this.delegate.getPackagesForUid(uid);
  }

  public final List getPackagesHoldingPermissions(String[] permissions, int flags) {
    return null;
  }

  public final int getPackageUidAsUser(String arg0, int arg1, int arg2) throws PackageManager.NameNotFoundException {
    return this.delegate.getPackageUidAsUser(arg0, arg1, arg2);
  }

  public final int getPackageUidAsUser(String arg0, int arg1) throws PackageManager.NameNotFoundException {
    return this.delegate.getPackageUidAsUser(arg0, arg1);
  }

  public final int getPermissionFlags(String arg0, String arg1, UserHandle arg2) {
    return this.delegate.getPermissionFlags(arg0, arg1, arg2);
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

  public final List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
    return this.delegate.getPrimaryStorageCandidateVolumes();
  }

  public final VolumeInfo getPrimaryStorageCurrentVolume() {
    return this.delegate.getPrimaryStorageCurrentVolume();
  }

  public final ProviderInfo getProviderInfo(ComponentName className, int flags) throws NameNotFoundException {
    // Provider, receiver, service and instrumentation info come from delegate only. Among the
    // component lookups, only activities consult the registry.
    return this.delegate.getProviderInfo(className, flags);
  }

  public final ActivityInfo getReceiverInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getReceiverInfo(className, flags);
  }

  public final Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
    // Goes through getActivityInfo, so the applicationInfo stored with a plugin activity selects
    // the Resources. getResourcesForApplication reads its packageName, so that field must be
    // non-null.
    return getResourcesForApplication(getActivityInfo(activityName, 0).applicationInfo);
  }

  public final Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
    // Plugin Resources are keyed by package name, and app must be non-null. getDrawable, getText,
    // getXml, getResourcesForActivity and the string overload all reach this method to choose
    // plugin or host resources.
    Resources res = registry.getPluginResources(app.packageName);
    if (res == null)
      return this.delegate.getResourcesForApplication(app);
    return res;
  }

  public final Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
    // The ApplicationInfo comes from the registry when it knows the package, and its packageName
    // then selects the Resources above.
    return getResourcesForApplication(getApplicationInfo(appPackageName, 0));
  }

  public final Resources getResourcesForApplicationAsUser(String appPackageName, int userId) {
    return null;
  }

  public final ServiceInfo getServiceInfo(ComponentName className, int flags) throws NameNotFoundException {
    return this.delegate.getServiceInfo(className, flags);
  }

  public final String getServicesSystemSharedLibraryPackageName() {
    return this.delegate.getServicesSystemSharedLibraryPackageName();
  }

  public final List<SharedLibraryInfo> getSharedLibraries(int arg0) {
    return this.delegate.getSharedLibraries(arg0);
  }

  public final List<SharedLibraryInfo> getSharedLibrariesAsUser(int arg0, int arg1) {
    return this.delegate.getSharedLibrariesAsUser(arg0, arg1);
  }

  public final String getSharedSystemSharedLibraryPackageName() {
    return this.delegate.getSharedSystemSharedLibraryPackageName();
  }

  public final KeySet getSigningKeySet(String arg0) {
    return this.delegate.getSigningKeySet(arg0);
  }

  public final FeatureInfo[] getSystemAvailableFeatures() {
    return this.delegate.getSystemAvailableFeatures();
  }

  public final String[] getSystemSharedLibraryNames() {
    return this.delegate.getSystemSharedLibraryNames();
  }

  public final CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
    // Same flow as getDrawable, for text: the plugin's Resources are used when the registry has
    // them, and null is returned when the package or the string id cannot be found.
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
    } catch (RuntimeException rte) {
    }
    return text;
  }

  public final int getUidForSharedUser(String sharedUserName) throws NameNotFoundException {
    return this.delegate.getUidForSharedUser(sharedUserName);
  }

  public final Drawable getUserBadgedDrawableForDensity(Drawable arg0, UserHandle arg1, Rect arg2, int arg3) {
    return this.delegate.getUserBadgedDrawableForDensity(arg0, arg1, arg2, arg3);
  }

  public final Drawable getUserBadgedIcon(Drawable arg0, UserHandle arg1) {
    return this.delegate.getUserBadgedIcon(arg0, arg1);
  }

  public final CharSequence getUserBadgedLabel(CharSequence arg0, UserHandle arg1) {
    return this.delegate.getUserBadgedLabel(arg0, arg1);
  }

  public final Drawable getUserBadgeForDensity(UserHandle arg0, int arg1) {
    return this.delegate.getUserBadgeForDensity(arg0, arg1);
  }

  public final Drawable getUserBadgeForDensityNoBackground(UserHandle arg0, int arg1) {
    return this.delegate.getUserBadgeForDensityNoBackground(arg0, arg1);
  }

  public final VerifierDeviceIdentity getVerifierDeviceIdentity() {
    return null;
  }

  public final XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
    // Same flow as getDrawable and getText. The parser is read from the plugin's Resources for a
    // plugin package and is null on any lookup failure.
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
    } catch (NameNotFoundException e) {
    }
    return xml;
  }

  public final void grantPermission(String packageName, String permissionName) {

  }


  public final void grantRuntimePermission(String arg0, String arg1, UserHandle arg2) {
    // Runtime grants go to delegate. checkPermission does not read them for plugin packages,
    // because it answers from requestedPermissions alone.
    this.delegate.grantRuntimePermission(arg0, arg1, arg2);
  }

  public final boolean hasSystemFeature(String name) {
    return this.delegate.hasSystemFeature(name);
  }

  public final boolean hasSystemFeature(String arg0, int arg1) {
    return this.delegate.hasSystemFeature(arg0, arg1);
  }

  public final int installExistingPackage(String packageName) {
    return 0;
  }

  public final int installExistingPackage(String arg0, int arg1) throws PackageManager.NameNotFoundException {
    return this.delegate.installExistingPackage(arg0, arg1);
  }

  public final int installExistingPackageAsUser(String arg0, int arg1) throws PackageManager.NameNotFoundException {
    return this.delegate.installExistingPackageAsUser(arg0, arg1);
  }

  public final boolean isInstantApp() {
    return this.delegate.isInstantApp();
  }

  public final boolean isInstantApp(String arg0) {
    return this.delegate.isInstantApp(arg0);
  }

  /**
   * Availability is answered by delegate alone; a package known only to the registry is not looked
   * up.
   */
  public final boolean isPackageAvailable(String arg0) {
    return this.delegate.isPackageAvailable(arg0);
  }

  public final boolean isPackageSuspendedForUser(String arg0, int arg1) {
    return this.delegate.isPackageSuspendedForUser(arg0, arg1);
  }

  public final boolean isPermissionRevokedByPolicy(String arg0, String arg1) {
    return this.delegate.isPermissionRevokedByPolicy(arg0, arg1);
  }

  public final boolean isSafeMode() {
    return this.delegate.isSafeMode();
  }

  public final boolean isSignedBy(String arg0, KeySet arg1) {
    return this.delegate.isSignedBy(arg0, arg1);
  }

  public final boolean isSignedByExactly(String arg0, KeySet arg1) {
    return this.delegate.isSignedByExactly(arg0, arg1);
  }

  public final boolean isUpgrade() {
    return this.delegate.isUpgrade();
  }

  public final boolean isWirelessConsentModeEnabled() {
    return this.delegate.isWirelessConsentModeEnabled();
  }

  /**
   * PackageItemInfo.loadIcon comes here, so an icon resolves through getDrawable and a plugin
   * item's icon comes from the plugin's own Resources.
   */
  public final Drawable loadItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
    return loadUnbadgedItemIcon(itemInfo, appInfo);
  }

  public final Drawable loadUnbadgedItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
    // An icon id of 0 means none is set, so getDrawable is skipped. Otherwise the drawable is
    // looked up under the item's own packageName, with appInfo selecting the Resources.
    Drawable dr = itemInfo.icon == 0 ? null : getDrawable(itemInfo.packageName, itemInfo.icon, appInfo);
    // An item without an icon of its own shows its application's.
    if (dr == null && itemInfo != appInfo && appInfo != null) {
      // The recursive call passes appInfo as both arguments, so itemInfo == appInfo on that level
      // and recursion stops after one step. Example: an activity with icon 0, in an app whose icon
      // id resolves, gets the app's drawable. If the app's icon is also 0 or fails to load, the
      // default activity icon is returned.
      dr = loadUnbadgedItemIcon(appInfo, appInfo);
    }
    return dr == null ? getDefaultActivityIcon() : dr;
  }

  public final int movePackage(String arg0, VolumeInfo arg1) {
    return this.delegate.movePackage(arg0, arg1);
  }

  public final int movePrimaryStorage(VolumeInfo arg0) {
    return this.delegate.movePrimaryStorage(arg0);
  }

  public final List queryBroadcastReceivers(Intent intent, int flags) {
    // Plugin receivers are not added here; unlike queryIntentActivities, only delegate answers.
    return this.delegate.queryBroadcastReceivers(intent, flags);
  }

  public final List queryBroadcastReceivers(Intent intent, int flags, int userId) {
    return null;
  }

  public final List<ResolveInfo> queryBroadcastReceiversAsUser(Intent arg0, int arg1, int arg2) {
    return this.delegate.queryBroadcastReceiversAsUser(arg0, arg1, arg2);
  }

  public final List queryContentProviders(String processName, int uid, int flags) {
    // A non-null registry result replaces the system answer entirely, even when it is an empty
    // list. The flags are used only on the delegate path.
    List res = registry.queryPluginContentProviders(processName, uid);
    if (res == null)
      return this.delegate.queryContentProviders(processName, uid, flags);
    return res;
  }

  public final List queryInstrumentation(String targetPackage, int flags) {
    return this.delegate.queryInstrumentation(targetPackage, flags);
  }

  public final List queryIntentActivities(Intent intent, int flags) {
    // System matches are fetched first, and plugin matches are appended to the list object
    // delegate returned, so system entries come first. queryPluginIntentActivities receives only
    // the intent, so flags filter only the system matches.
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

  public final List<ResolveInfo> queryIntentContentProviders(Intent arg0, int arg1) {
    return this.delegate.queryIntentContentProviders(arg0, arg1);
  }

  public final List<ResolveInfo> queryIntentContentProvidersAsUser(Intent arg0, int arg1, int arg2) {
    return this.delegate.queryIntentContentProvidersAsUser(arg0, arg1, arg2);
  }

  /**
   * Services matched by intent come from delegate only; plugin entries are not appended as they
   * are for activities.
   */
  public final List queryIntentServices(Intent intent, int flags) {
    return this.delegate.queryIntentServices(intent, flags);
  }

  public final List queryIntentServicesAsUser(Intent intent, int flags, int userId) {
    return null;
  }

  public final List queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
    return this.delegate.queryPermissionsByGroup(group, flags);
  }

  public final void registerDexModule(String arg0, PackageManager.DexModuleRegisterCallback arg1) {
    this.delegate.registerDexModule(arg0, arg1);
  }

  public final void registerMoveCallback(PackageManager.MoveCallback arg0, Handler arg1) {
    this.delegate.registerMoveCallback(arg0, arg1);
  }

  public final void removeOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener arg0) {
    this.delegate.removeOnPermissionsChangeListener(arg0);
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
    List res = queryIntentActivities(intent, flags);
    // Because queryIntentActivities lists system matches before plugin ones, a system match is
    // chosen over a plugin match. Example: one system match S and one plugin match P give [S, P],
    // and S is returned. Only P gives [P], and P is returned. delegate.resolveActivity is reached
    // only when the merged list is null or empty.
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

  public final ProviderInfo resolveContentProviderAsUser(String arg0, int arg1, int arg2) {
    return this.delegate.resolveContentProviderAsUser(arg0, arg1, arg2);
  }

  public final ResolveInfo resolveService(Intent intent, int flags) {
    // Unlike resolveActivity, the registry is not consulted; the result is delegate's alone.
    return this.delegate.resolveService(intent, flags);
  }

  public final ResolveInfo resolveServiceAsUser(Intent arg0, int arg1, int arg2) {
    return this.delegate.resolveServiceAsUser(arg0, arg1, arg2);
  }

  public final void revokePermission(String arg1, String arg2) {

  }

  public final void revokeRuntimePermission(String arg0, String arg1, UserHandle arg2) {
    this.delegate.revokeRuntimePermission(arg0, arg1, arg2);
  }

  public final void setApplicationCategoryHint(String arg0, int arg1) {
    this.delegate.setApplicationCategoryHint(arg0, arg1);
  }

  public final void setApplicationEnabledSetting(String packageName, int newState, int flags) {
    this.delegate.setApplicationEnabledSetting(packageName, newState, flags);
  }

  public final boolean setApplicationHiddenSettingAsUser(String arg0, boolean arg1, UserHandle arg2) {
    return this.delegate.setApplicationHiddenSettingAsUser(arg0, arg1, arg2);
  }

  public final void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
    // The enabled state is set through delegate only; nothing held by the registry changes.
    this.delegate.setComponentEnabledSetting(componentName, newState, flags);
  }

  public final boolean setDefaultBrowserPackageNameAsUser(String arg0, int arg1) {
    return this.delegate.setDefaultBrowserPackageNameAsUser(arg0, arg1);
  }

  public final void setInstallerPackageName(String targetPackage, String installerPackageName) {

  }

  public final boolean setInstantAppCookie(byte[] arg0) {
    return this.delegate.setInstantAppCookie(arg0);
  }

  public final void setUpdateAvailable(String arg0, boolean arg1) {
    this.delegate.setUpdateAvailable(arg0, arg1);
  }

  public final boolean shouldShowRequestPermissionRationale(String arg0) {
    return this.delegate.shouldShowRequestPermissionRationale(arg0);
  }

  public final void unregisterMoveCallback(PackageManager.MoveCallback arg0) {
    this.delegate.unregisterMoveCallback(arg0);
  }

  public final void updateInstantAppCookie(byte[] arg0) {
    this.delegate.updateInstantAppCookie(arg0);
  }

  public final boolean updateIntentVerificationStatusAsUser(String arg0, int arg1, int arg2) {
    return this.delegate.updateIntentVerificationStatusAsUser(arg0, arg1, arg2);
  }

  public final void updatePermissionFlags(String arg0, String arg1, int arg2, int arg3, UserHandle arg4) {
    this.delegate.updatePermissionFlags(arg0, arg1, arg2, arg3, arg4);
  }

  public final void verifyIntentFilter(int arg0, int arg1, List<String> arg2) {
    this.delegate.verifyIntentFilter(arg0, arg1, arg2);
  }

  public final void verifyPendingInstall(int id, int verificationCode) {

  }
}
