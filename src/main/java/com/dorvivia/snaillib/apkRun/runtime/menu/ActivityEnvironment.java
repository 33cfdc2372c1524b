/*
 * Provides an Android Context for a package loaded by PackageRuntime and run inside a host app.
 * Identity, resources, class loader, application and package info come from the runtime, and most
 * other calls are forwarded to a base Context. Private storage (files, cache, databases, shared
 * prefs, app_ dirs) is rebuilt under the runtime's data directory. External dirs are derived from
 * the base context's dirs by swapping its package name for the loaded one. Activity, service and
 * broadcast intents go through runtime.attachComponent, prepareIntent or resolveComponentIntent
 * first, and a null result drops the call. Receivers are wrapped in RuntimeReceiver and tracked in
 * receiverMap so that unregistering can find the wrapper.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PatternMatcher;
import android.os.UserHandle;
import android.view.Display;
import android.view.DisplayAdjustments;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.android.internal.util.XmlUtils;
import com.dorvivia.snail.util.Utils;
import com.dorvivia.snaillib.apkRun.applib.LibActivityManager;
import com.dorvivia.snaillib.apkRun.reflect.ActivityThreadAccessor;
import com.dorvivia.snaillib.apkRun.reflect.PolicyManagerProxy;
import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeReceiver;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class ActivityEnvironment extends Context {
	
	/**
	 * Returned by databaseList and fileList when File.list gives null, so those callers get an
	 * empty array instead of null.
	 */
	private static final String[] emptyArray = new String[0];
	/**
	 * Static, so one cache is shared by every ActivityEnvironment in the process and keyed only by
	 * preference name: two instances asking for the same name receive the same
	 * SharedPreferencesImpl until clearSharedPrefsCache or deleteSharedPreferences removes it.
	 */
	private static final HashMap sharedPrefsCache = new HashMap();
	
	private ContentResolver contentResolver;
	/**
	 * Guards lazy creation of the directory fields and of the window manager, activity manager and
	 * layout inflater, so concurrent first calls build one instance.
	 */
	private final Object lock = new Object();
	/**
	 * Supplies the theme resource used by getTheme when setTheme has not set one.
	 */
	private ComponentResolver config;
	private Context baseContext;
	private PackageInfo packageInfo;
	private PackageRuntime runtime;
	private PackageManager packageManager;
	private Context hostContext;
	private Resources resources;
	private File cacheDir;
	private File externalCacheDir;
	private File filesDir;
	private File externalFilesDir;
	private File databaseDir;
	private File sharedPrefsDir;
	private File obbDir;
	private File baseDir;
	private LayoutInflater layoutInflater = null;
	private LibActivityManager activityManager = null;
	private WindowManager windowManager = null;
	private PolicyManagerProxy reflector;
	private int themeResId = 0;
	private Resources.Theme theme = null;
	/**
	 * Maps each caller's receiver to the RuntimeReceiver registered on its behalf. Registering the
	 * same receiver again overwrites the entry, so unregisterReceiver only reaches the newest
	 * wrapper.
	 */
	private HashMap receiverMap = new HashMap();

	/**
	 * Resources and package info are read once from the runtime and kept for the life of this
	 * context. The content resolver is read from the base context's mContentResolver field through
	 * ActivityThreadAccessor and wrapped together with this context.
	 */
	public ActivityEnvironment(Context base, Context host, PackageRuntime runtime, ComponentResolver config) {
		this.runtime = runtime;
		this.hostContext = host;
		this.baseContext = base;
		this.config = config;
		this.resources = this.runtime.getResources();
		this.packageInfo = this.runtime.getLoadedPackageInfo();
		this.reflector = new PolicyManagerProxy();
		
		ActivityThreadAccessor accessor = new ActivityThreadAccessor(base);
		ContentResolver resolver = (ContentResolver)accessor.getField("mContentResolver");
		
		// Dereferences the value read by reflection, so a null field throws NullPointerException
		// here, during construction, rather than later on first use of the resolver.
		resolver.toString();
		contentResolver = new ContentResolverWrapper(this, resolver);
	}
	
	/**
	 * Builds a new filter only when the source has at least one action; each action name is passed
	 * through runtime.addPackagePrefix, and categories, authorities, paths, schemes and types are
	 * copied unchanged. A filter with no actions is returned as the same object. Example: action
	 * "A" becomes whatever addPackagePrefix("A") returns.
	 */
	private IntentFilter copyIntentFilter(IntentFilter source) {
		if (0 != source.countActions()) {
			IntentFilter newFilter = new IntentFilter();
			
			int count = source.countActions();
			for(int i=0;i<count;i++) {
				String actionName = source.getAction(i);
				String newName = runtime.addPackagePrefix(actionName);
				newFilter.addAction(newName);
			}
			count = source.countCategories();
			for(int i=0;i<count;i++) {
				newFilter.addCategory(source.getCategory(i));
			}
			count = source.countDataAuthorities();
			for(int i=0;i<count;i++) {
				IntentFilter.AuthorityEntry entry = source.getDataAuthority(i);
				// An authority without a port reports -1, which String.valueOf turns into "-1" and
				// addDataAuthority parses back to -1.
				newFilter.addDataAuthority(entry.getHost(), String.valueOf(entry.getPort()));
			}
			count = source.countDataPaths();
			for(int i=0;i<count;i++) {
				PatternMatcher matcher = source.getDataPath(i);
				newFilter.addDataPath(matcher.getPath(), matcher.getType());
			}
			count = source.countDataSchemes();
			for(int i=0;i<count;i++) {
				newFilter.addDataScheme(source.getDataScheme(i));
			}
			count = source.countDataTypes();
			for(int i=0;i<count;i++) {
				try {
					// a filter keeps a type such as image/* as image alone
					String type = source.getDataType(i);
					newFilter.addDataType(type.indexOf('/') < 0 ? type + "/*" : type);
				}
				catch(IntentFilter.MalformedMimeTypeException e) {}
			}
			return newFilter;
		}
		return source;
	}
	
	/**
	 * Allows only direct children of parent: a name such as "a/b" throws IllegalArgumentException.
	 */
	private static File childFile(File parent, String child) {
		if(child.indexOf(File.separatorChar) >= 0) {
			throw new IllegalArgumentException("File " + child + " contains a path separator");
		}
		return new File(parent, child);
	}
	
	/**
	 * A name starting with the separator is split at its last separator, e.g. "/data/x/db" gives
	 * parent "/data/x" and child "/db", which File joins back to "/data/x/db". Any other name
	 * resolves under the databases directory and must not contain a separator. An empty name
	 * throws from charAt(0).
	 */
	private File resolvePath(String name, boolean createParent) {
		File target;
		File parent = null;
		if(File.separatorChar == name.charAt(0)) {
			parent = new File(name.substring(0, name.lastIndexOf(File.separatorChar)));
			target = new File(parent, name.substring(name.lastIndexOf(File.separatorChar)));
		}
		else {
			parent = getDatabasesDir();
			target = childFile(parent, name);
		}
		if(createParent) {
			// Only a directory created by this call gets rwx for owner and group plus search for
			// others; an existing directory keeps its mode. The -1 arguments leave owner and group
			// unchanged.
			if(!parent.isDirectory() && parent.mkdir()) {
				int permissions = FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH;
				FileUtils.setPermissions(parent.getPath(), permissions, -1, -1);
			}
		}
		return target;
	}
	
	public static void clearSharedPrefsCache() {
		sharedPrefsCache.clear();
	}
	
	/**
	 * Owner and group always get read and write, OR'd with basePermissions; world read and write
	 * bits are added only when mode requests them. Example: MODE_WORLD_READABLE with base 0 gives
	 * rw-rw-r--.
	 */
	private static void applyFilePermissions(String file, int mode, int basePermissions) {
		int permissions = FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IWGRP | basePermissions;
		if(0 != (Context.MODE_WORLD_READABLE & mode)) {
			permissions |= FileUtils.S_IROTH;
		}
		if(0 != (Context.MODE_WORLD_WRITEABLE & mode)) {
			permissions |= FileUtils.S_IWOTH;
		}
		FileUtils.setPermissions(file, permissions, -1, -1);
	}

	private WindowManager createWindowManager() {
		synchronized(lock) {
			if(null == windowManager) {
				// The base window manager is wrapped by WindowManagerProxyHandler and the proxy is
				// cached, so every later request returns the same proxy.
				WindowManager manager = (WindowManager)baseContext.getSystemService(Context.WINDOW_SERVICE); 
				windowManager = new WindowManagerProxyHandler(manager, baseContext).createProxy();
			}
			return windowManager;
		}
	}
	
	private LibActivityManager createActivityManager() {
		synchronized(lock) {
			if(null == activityManager) {
				ActivityManager baseManager = (ActivityManager)baseContext.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager = new LibActivityManager(baseManager, runtime, baseContext);
			}
			return activityManager;
		}
	}
	
	private LayoutInflater createLayoutInflater() {
		synchronized(lock) {
			if(null == layoutInflater) {
				// Built through PolicyManagerProxy with the host context as its only constructor
				// argument, so inflation uses the host context rather than this one. After
				// creation the cached value is returned outside the lock.
				layoutInflater = (LayoutInflater)reflector.createInstance(
						new Class<?>[]{ Context.class }, new Object[]{ hostContext });
			}
		}
		return layoutInflater;
	}
	
	private File getBaseDir() {
		if(null == baseDir) {
			String dataDir = runtime.getDataDir();
			baseDir = new File(dataDir);
		}
		// Returns null when the directory is missing and cannot be created. new File(null, name)
		// then treats the name as a plain relative path, so getChildDir and the other callers fall
		// back to a path relative to the working directory.
		return (baseDir.exists() || baseDir.mkdirs()) ? baseDir : null;
	}
	
	private File getChildDir(String name) {
		// Creates the child on demand and returns null if that fails, so code_cache and no_backup
		// are created on first request.
		File dir = new File(getBaseDir(), name);
		return (dir.exists() || dir.mkdirs()) ? dir : null;
	}
	
	private File getDatabasesDir() {
		synchronized(lock) {
			if(null == databaseDir) {
				// The mkdirs result is ignored, so the cached path is returned even when the
				// directory could not be created.
				databaseDir = new File(getBaseDir(), "databases");
				databaseDir.mkdirs();
			}
			return databaseDir;
		}
	}
	
	private File getSharedPrefsDir() {
		synchronized(lock) {
			if(null == sharedPrefsDir) {
				// Only the path is cached; the directory itself is not created here.
				sharedPrefsDir = new File(getBaseDir(), "shared_prefs");
			}
			return sharedPrefsDir;
		}
	}

	public final boolean canLoadUnsafeResources() {
		return baseContext.canLoadUnsafeResources();
	}

	public final int checkPermission(String permission, int pid, int uid, IBinder callerToken) {
		return baseContext.checkPermission(permission, pid, uid, callerToken);
	}

	public final int checkSelfPermission(String permission) {
		return baseContext.checkSelfPermission(permission);
	}

	public final int checkUriPermission(Uri uri, int pid, int uid, int modeFlags, IBinder callerToken) {
		return baseContext.checkUriPermission(uri, pid, uid, modeFlags, callerToken);
	}

	public final Context createApplicationContext(ApplicationInfo arg0, int arg1) throws PackageManager.NameNotFoundException {
		return baseContext.createApplicationContext(arg0, arg1);
	}

	public final Context createContextForSplit(String arg0) throws PackageManager.NameNotFoundException {
		return baseContext.createContextForSplit(arg0);
	}

	public final Context createCredentialProtectedStorageContext() {
		return baseContext.createCredentialProtectedStorageContext();
	}

	public final Context createDeviceProtectedStorageContext() {
		return baseContext.createDeviceProtectedStorageContext();
	}

	/**
	 * Drops the cached instance first, so a later getSharedPreferences reads from disk again.
	 * Returns true whenever the file is absent afterwards, including when it never existed.
	 */
	public final boolean deleteSharedPreferences(String name) {
		synchronized(sharedPrefsCache) {
			sharedPrefsCache.remove(name);
		}
		File file = getSharedPrefsFile(name);
		file.delete();
		return !file.exists();
	}

	public final File getCodeCacheDir() {
		return getChildDir("code_cache");
	}

	public final File getDataDir() {
		return getBaseDir();
	}

	public final int getDisplayId() {
		return baseContext.getDisplayId();
	}

	public final File[] getExternalCacheDirs() {
		// A one-element array; its element is null when getExternalCacheDir cannot provide the
		// directory.
		return new File[]{ getExternalCacheDir() };
	}

	public final File[] getExternalFilesDirs(String type) {
		return new File[]{ getExternalFilesDir(type) };
	}

	public final File[] getExternalMediaDirs() {
		return baseContext.getExternalMediaDirs();
	}

	public final File getNoBackupFilesDir() {
		return getChildDir("no_backup");
	}

	public final File[] getObbDirs() {
		return new File[]{ getObbDir() };
	}

	public final File getPreloadsFileCache() {
		return baseContext.getPreloadsFileCache();
	}

	/**
	 * File-based preferences go straight to the base context and bypass sharedPrefsCache.
	 */
	public final SharedPreferences getSharedPreferences(File arg0, int arg1) {
		return baseContext.getSharedPreferences(arg0, arg1);
	}

	public final File getSharedPreferencesPath(String name) {
		return getSharedPrefsFile(name);
	}

	public final String getSystemServiceName(Class<?> arg0) {
		return baseContext.getSystemServiceName(arg0);
	}

	public final boolean isCredentialProtectedStorage() {
		return baseContext.isCredentialProtectedStorage();
	}

	public final boolean isDeviceProtectedStorage() {
		return baseContext.isDeviceProtectedStorage();
	}

	public final boolean moveDatabaseFrom(Context arg0, String arg1) {
		return baseContext.moveDatabaseFrom(arg0, arg1);
	}

	public final boolean moveSharedPreferencesFrom(Context arg0, String arg1) {
		return baseContext.moveSharedPreferencesFrom(arg0, arg1);
	}

	/**
	 * The caller's receiver is wrapped in a RuntimeReceiver bound to the host context and recorded
	 * before registration. Its filter goes through copyIntentFilter, so a matching broadcast must
	 * carry the prefixed action names.
	 */
	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
			String broadcastPermission, Handler scheduler, int flags) {
		RuntimeReceiver runtimeReceiver = new RuntimeReceiver(receiver, hostContext);
		receiverMap.put(receiver, runtimeReceiver);
		IntentFilter newFilter = copyIntentFilter(filter);
		return baseContext.registerReceiver(runtimeReceiver, newFilter, broadcastPermission, scheduler, flags);
	}

	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return registerReceiver(receiver, filter, null, null, flags);
	}

	public final Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
		return null;
	}

	/**
	 * Unlike registerReceiver, the filter is registered unchanged, so it matches unprefixed
	 * actions. The wrapper is still tracked and is released by unregisterRuntimeReceivers or
	 * unregisterReceiver.
	 */
	public final Intent registerRuntimeReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		RuntimeReceiver runtimeReceiver = new RuntimeReceiver(receiver, hostContext);
		receiverMap.put(receiver, runtimeReceiver);
		return baseContext.registerReceiver(runtimeReceiver, filter, null, null);
	}
	
	public final void reloadSharedPreferences() {
		baseContext.reloadSharedPreferences();
	}

	public final void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
		
	}

	public final void sendBroadcastAsUser(Intent arg0, UserHandle arg1, String arg2, Bundle arg3) {
		
	}

	public final void sendBroadcastAsUser(Intent arg0, UserHandle arg1, String arg2, int arg3) {
		
	}

	public final void sendBroadcastAsUserMultiplePermissions(Intent arg0, UserHandle arg1, String[] arg2) {
		
	}

	public final void sendOrderedBroadcastAsUser(Intent arg0, UserHandle arg1, String arg2, int arg3, BroadcastReceiver arg4, Handler arg5, int arg6, String arg7, Bundle arg8) {
		
	}

	public final void sendOrderedBroadcastAsUser(Intent arg0, UserHandle arg1, String arg2, int arg3, Bundle arg4, BroadcastReceiver arg5, Handler arg6, int arg7, String arg8, Bundle arg9) {
		
	}

	/**
	 * Sends the intent exactly as given, skipping the runtime.prepareIntent step that
	 * sendBroadcast applies.
	 */
	public final void sendRuntimeBroadcast(Intent intent) {
		baseContext.sendBroadcast(intent);
	}
	
	public final void sendStickyBroadcastAsUser(Intent arg0, UserHandle arg1, Bundle arg2) {
		
	}

	public final ComponentName startForegroundService(Intent intent) {
		// attachComponent points the intent at a service for the runtime; a null result means
		// nothing is started and null is returned.
		Intent target = runtime.attachComponent(intent, ComponentType.SERVICE);
		return (null == target) ? null : baseContext.startForegroundService(target);
	}

	public final ComponentName startForegroundServiceAsUser(Intent service, UserHandle user) {
		return null;
	}

	/**
	 * Unregisters each wrapper still tracked, then empties the map. Wrappers already removed by
	 * unregisterReceiver are not unregistered a second time.
	 */
	public final void unregisterRuntimeReceivers() {
		Iterator iterator = receiverMap.values().iterator();
		while(iterator.hasNext()) {
			BroadcastReceiver receiver = (BroadcastReceiver)iterator.next();
			baseContext.unregisterReceiver(receiver);
		}
		receiverMap.clear();
	}
	
	public final boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
		// A null result from attachComponent returns false without contacting the base context.
		Intent target = runtime.attachComponent(intent, ComponentType.SERVICE);
		return ((null == target) ? false : baseContext.bindService(target, serviceConnection, flags));
	}

	public final int checkCallingOrSelfPermission(String permission) {
		return baseContext.checkCallingOrSelfPermission(permission);
	}

	public final int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
		return baseContext.checkCallingOrSelfUriPermission(uri, modeFlags);
	}

	public final int checkCallingPermission(String permission) {
		return baseContext.checkCallingPermission(permission);
	}

	public final int checkCallingUriPermission(Uri uri, int modeFlags) {
		return baseContext.checkCallingUriPermission(uri, modeFlags);
	}

	public final int checkPermission(String permission, int pid, int uid) {
		return baseContext.checkPermission(permission, pid, uid);
	}

	public final int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
		return baseContext.checkUriPermission(uri, pid, uid, modeFlags);
	}

	public final int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid,
			int modeFlags) {
		return baseContext.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
	}

	public final void clearWallpaper() throws IOException {
		baseContext.clearWallpaper();
	}

	public final Context createConfigurationContext(Configuration overrideConfiguration) {
		return null;
	}

	public final Context createDisplayContext(Display display) {
		return null;
	}

	/**
	 * A request for the loaded package's own name returns this context, because getPackageName
	 * reports the runtime's package. Any other name is created by the base context.
	 */
	public final Context createPackageContext(String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		if(!getPackageName().equals(packageName)) {
			return baseContext.createPackageContext(packageName, flags);
		}
		else {
			return this;
		}
	}

	public final Context createPackageContextAsUser(String packageName, int flags, UserHandle user) {
		return null;
	}

	public final String[] databaseList() {
		// Lists only the databases directory, so databases opened with an absolute path are not
		// included.
		String[] ret = getDatabasesDir().list();
		return (null == ret) ? emptyArray : ret; 
	}

	public final boolean deleteDatabase(String name) {
		boolean result = false;
		// Any exception, such as the IllegalArgumentException for a relative name containing a
		// separator, yields false.
		try {
			File file = resolvePath(name, false);
			result = file.delete();
		}
		catch (Exception e) {
		}
		return result;
	}

	public final boolean deleteFile(String name) {
		return childFile(getFilesDir(), name).delete();
	}

	public final void enforceCallingOrSelfPermission(String permission, String message) {
		baseContext.enforceCallingOrSelfPermission(permission, message);
	}

	public final void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
		baseContext.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
	}

	public final void enforceCallingPermission(String permission, String message) {
		baseContext.enforceCallingPermission(permission, message);
	}

	public final void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
		baseContext.enforceCallingUriPermission(uri, modeFlags, message);
	}

	public final void enforcePermission(String permission, int pid, int uid, String message) {
		baseContext.enforcePermission(permission, pid, uid, message);
	}

	public final void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
		baseContext.enforceUriPermission(uri, pid, uid, modeFlags, message);
	}

	public final void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid,
			int modeFlags, String message) {
		baseContext.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
	}

	public final String[] fileList() {
		String[] ret = getFilesDir().list();
		return (null == ret) ? emptyArray : ret;
	}

	public final Context getApplicationContext() {
		// Returns the runtime's Application rather than the host's application context.
		return runtime.getApplication();
	}

	public final ApplicationInfo getApplicationInfo() {
		return packageInfo.applicationInfo;
	}

	public final AssetManager getAssets() {
		return resources.getAssets();
	}

	public final String getBasePackageName() {
		return packageInfo.applicationInfo.packageName;
	}

	/**
	 * Unlike getBaseDir, a failed mkdirs returns null here. On first creation the directory gets
	 * rwx for owner and group plus search for others.
	 */
	public final File getCacheDir() {
		synchronized(lock) {
			if(null == cacheDir) {
				cacheDir = new File(getBaseDir(), "cache");
			}
			if(!cacheDir.exists()) {
				if(!cacheDir.mkdirs()) {
					return null;
				}
				int permissions = FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH;
				FileUtils.setPermissions(cacheDir.getPath(), permissions, -1, -1);
			}
			return cacheDir;
		}
	}
	
	public final ClassLoader getClassLoader() {
		// Static on PackageRuntime, so it does not depend on this instance.
		return PackageRuntime.getClassLoader();
	}

	public final DisplayAdjustments getDisplayAdjustments(int displayId) {
		return null;
	}

	public final ContentResolver getContentResolver() {
		return contentResolver;
	}

	public final File getDatabasePath(String name) {
		return resolvePath(name, false);
	}

	/**
	 * The name is prefixed, e.g. getDir("x", 0) gives <data dir>/app_x. Permissions from mode are
	 * applied only when the directory did not exist before; the mkdir result is ignored.
	 */
	public final File getDir(String name, int mode) {
		name = "app_" + name;
		File file = childFile(getBaseDir(), name);
		if(!file.exists()) {
			file.mkdir();
			int permissions = FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH; 
			applyFilePermissions(file.getPath(), mode, permissions); 
		}
		return file;
	}

	public final File getExternalCacheDir() {
		synchronized(lock) {
			if(null == externalCacheDir) {
				// null while external storage is unavailable
				File base = baseContext.getExternalCacheDir();
				if(null == base) {
					return null;
				}
				String baseCacheDir = base.getAbsolutePath();
				// Every occurrence of the base package name in the path is replaced by the loaded
				// package's name. Example: ".../Android/data/host.pkg/cache" becomes
				// ".../Android/data/loaded.pkg/cache".
				String cacheDirString = baseCacheDir.replace(baseContext.getPackageName(), getPackageName());
				externalCacheDir = new File(cacheDirString);
			}
			if(!externalCacheDir.exists()) {
				try {
					// Before the directory is first created, a .nomedia file is attempted in the
					// first external Android data directory; an IOException is ignored.
					File file = new File(Environment.buildExternalStorageAndroidDataDirs()[0], ".nomedia");
					file.createNewFile();
				} catch (IOException e) { }
				if(!externalCacheDir.mkdirs()) {
					return null;
				}
			}
			return externalCacheDir;
		}
	}

	public final File getExternalFilesDir(String sub) {
		synchronized(lock) {
			if(null == externalFilesDir) {
				// cache the package's root files dir; the sub directory is appended below
				File base = baseContext.getExternalFilesDir(null);
				if(null == base) {
					return null;
				}
				String baseFilesDir = base.getAbsolutePath();
				String filesDirString = baseFilesDir.replace(baseContext.getPackageName(), getPackageName());
				externalFilesDir = new File(filesDirString);
			}
			if(!externalFilesDir.exists()) {
				try {
					File file = new File(Environment.buildExternalStorageAndroidDataDirs()[0], ".nomedia");
					file.createNewFile();
				} catch (IOException e) { }
				if(!externalFilesDir.mkdirs()) {
					return null;
				}
			}
			// A null sub returns the cached root. Otherwise the sub directory is created under the
			// root on demand, and null is returned when that fails.
			if(null == sub) {
				return externalFilesDir;
			}
			else {
				File file = new File(externalFilesDir, sub);
				if((file.exists()) || file.mkdirs()) {
					return file;
				}
				return null;
			}
		}
	}

	public final File getFileStreamPath(String name) {
		return childFile(getFilesDir(), name);
	}

	public final File getFilesDir() {
		synchronized(lock) {
			if(null == filesDir) {
				filesDir = new File(getBaseDir(), "files");
			}
			if(!filesDir.exists()) {
				// Uses mkdir, not mkdirs, so this relies on getBaseDir having created the data
				// directory.
				if(!filesDir.mkdir()) {
					return null;
				}
				int permissions = FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH;
				FileUtils.setPermissions(filesDir.getPath(), permissions, -1, -1);
			}
			return filesDir;
		}
	}

	public final Looper getMainLooper() {
		return baseContext.getMainLooper();
	}

	public final File getObbDir() {
		synchronized(lock) {
			if(null == obbDir) {
				// Takes the first of the platform's obb directories for this package name; the
				// directory is not created here.
				obbDir = Environment.buildExternalStorageAppObbDirs(getPackageName())[0];
			}
			return obbDir;
		}
	}

	// SDK 35's ContentResolver asks it in its constructor
	public final String getOpPackageName() {
		return baseContext.getOpPackageName();
	}

	public final String getPackageCodePath() {
		return runtime.getSourcePath();
	}

	public final PackageManager getPackageManager() {
		// Lazily wraps the base manager in PackageManagerProxy with the runtime. This check runs
		// without the lock that guards the other lazy members.
		if(null != packageManager) {
			return packageManager;
		}
		else {
			PackageManager baseManager = baseContext.getPackageManager();
			packageManager = new PackageManagerProxy(baseManager, runtime);
			return packageManager;
		}
	}

	public final String getPackageName() {
		return packageInfo.applicationInfo.packageName;
	}

	public final String getPackageResourcePath() {
		return runtime.getSourcePath();
	}

	public final Resources getResources() {
		return resources;
	}

	/**
	 * A cache hit returns at once. A miss creates an instance and caches it under the global cache
	 * lock, then loads the file outside that lock under the instance's own monitor. mode is only
	 * passed to the SharedPreferencesImpl constructor.
	 */
	public final SharedPreferences getSharedPreferences(String name, int mode) {
		boolean needLoad = false;
		SharedPreferencesImpl sp = null;
		File prefsFile = null; 
		synchronized(sharedPrefsCache) {
			sp = (SharedPreferencesImpl)sharedPrefsCache.get(name);
			if(null != sp) {
				return sp;
			}
			prefsFile = getSharedPrefsFile(name);
			if(null == sp) {
				sp = new SharedPreferencesImpl(prefsFile, mode, null);
				sharedPrefsCache.put(name, sp);
				needLoad = true;
			}
		}
		synchronized(sp) {
			if(!needLoad || sp.isLoaded()) {
				return sp;
			}
			Map map = null;
			// A missing or unreadable file leaves map null. Parse and I/O errors are printed and
			// also leave it null before it is handed to setLoadedMap.
			if(prefsFile.canRead()) {
				try {
					FileInputStream stream = new FileInputStream(prefsFile);
					try {
						map = XmlUtils.readMapXml(stream);
					} finally {
						stream.close();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sp.setLoadedMap(map);
		}
		return sp;
	}

	public final File getSharedPrefsFile(String name) {
		// Example: "settings" maps to shared_prefs/settings.xml under the data dir. A name
		// containing a separator throws.
		return childFile(getSharedPrefsDir(), name + ".xml");
	}

	/**
	 * The layout inflater, the window manager and the name produced by Utils.decodeString are
	 * answered by this context's own cached wrappers. Every other name goes to the base context.
	 */
	public final Object getSystemService(String name) {
		if(Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			return createLayoutInflater();
		}
		else if(Utils.decodeString("", "").equals(name)) {
			return createActivityManager();
		}
		else if(Context.WINDOW_SERVICE.equals(name)) {
			return createWindowManager();
		}
		return baseContext.getSystemService(name);
	}

	/**
	 * Built once on the first call, from config.themeResId if setTheme was not called before. A
	 * later setTheme only changes themeResId and does not rebuild the cached theme.
	 */
	public final Resources.Theme getTheme() {
		if (null == theme) {
			if (themeResId == 0) {
				themeResId = config.themeResId;
			}
			theme = resources.newTheme();
			theme.applyStyle(themeResId, true);
		}
		return theme;
	}

	public final int getUserId() {
		return 0;
	}

	public final Drawable getWallpaper() {
		return baseContext.getWallpaper();
	}

	public final int getWallpaperDesiredMinimumHeight() {
		return baseContext.getWallpaperDesiredMinimumHeight();
	}

	public final int getWallpaperDesiredMinimumWidth() {
		return baseContext.getWallpaperDesiredMinimumWidth();
	}

	public final void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
	}

	public final FileInputStream openFileInput(String name) throws FileNotFoundException {
		File file = childFile(getFilesDir(), name);
		return new FileInputStream(file);
	}

	public final FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		// MODE_APPEND selects append instead of truncate. If the first open throws
		// FileNotFoundException, the parent is created with rwx for owner and group plus search
		// for others and the open is retried once; a second failure propagates to the caller.
		boolean append = 0 != (mode & Context.MODE_APPEND);
		FileOutputStream output = null;
		File file = childFile(getFilesDir(), name);
		try {
			output = new FileOutputStream(file, append);
			applyFilePermissions(file.getPath(), mode, 0);
		}
		catch (FileNotFoundException e) {
			File parent = file.getParentFile();
			parent.mkdir();
			int permissions = FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH;
			FileUtils.setPermissions(parent.getPath(), permissions, -1, -1);
			output = new FileOutputStream(file, append);
			applyFilePermissions(file.getPath(), mode, 0);
		}
		return output;
	}

	public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Creates the parent directory if needed, opens the database, then applies permissions
		// derived from mode to the database file.
		File file = resolvePath(name, true);
		SQLiteDatabase ret = SQLiteDatabase.openOrCreateDatabase(file, factory);
		applyFilePermissions(file.getPath(), mode, 0);
		return ret;
	}

	public final SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		File file = resolvePath(name, true);
		SQLiteDatabase ret = SQLiteDatabase.openOrCreateDatabase(file.getPath(), factory, errorHandler);
		applyFilePermissions(file.getPath(), mode, 0);
		return ret;
	}

	public final Drawable peekWallpaper() {
		return baseContext.peekWallpaper();
	}

	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return registerReceiver(receiver, filter, null, null);
	}

	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
			String broadcastPermission, Handler scheduler) {
		RuntimeReceiver runtimeReceiver = new RuntimeReceiver(receiver, hostContext);
		receiverMap.put(receiver, runtimeReceiver);
		IntentFilter newFilter = copyIntentFilter(filter);
		return baseContext.registerReceiver(runtimeReceiver, newFilter, broadcastPermission, scheduler);
	}
	
	public final Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) {
		return null;
	}

	public final void removeStickyBroadcast(Intent intent) {
		// prepareIntent may return null, in which case nothing is removed; the same pattern drops
		// sends in the broadcast methods below.
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.removeStickyBroadcast(target);
		}
	}

	public final void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
		
	}

	public final void revokeUriPermission(Uri uri, int modeFlags) {
		
	}

	public final void sendBroadcast(Intent intent) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendBroadcast(target);
		}
	}

	public final void sendBroadcast(Intent intent, String broadcastPermission) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendBroadcast(target, broadcastPermission);
		}
	}

	public final void sendBroadcast(Intent intent, String receiverPermission, int appOp) {
		
	}

	public final void sendBroadcastAsUser(Intent intent, UserHandle user) {
		
	}

	public final void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
		
	}

	public final void sendOrderedBroadcast(Intent intent, String broadcastPermission) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendOrderedBroadcast(target, broadcastPermission);
		}
	}

	public final void sendOrderedBroadcast(Intent intent, String broadcastPermission,
			BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
			String initialData, Bundle initialExtras) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendOrderedBroadcast(target, broadcastPermission,
					resultReceiver, scheduler, initialCode, initialData, initialExtras);
		}
	}
	
	public final void sendOrderedBroadcast(Intent intent, String receiverPermission, int appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		
	}

	public final void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		
	}

	public final void sendStickyBroadcast(Intent intent) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendStickyBroadcast(target);
		}
	}

	public final void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
		
	}

	public final void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		Intent target = runtime.prepareIntent(intent);
		if(null != target) {
			baseContext.sendStickyOrderedBroadcast(target, resultReceiver, scheduler, initialCode, initialData, initialExtras);
		}
	}

	public final void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		
	}

	public final void setTheme(int resId) {
		themeResId = resId;
	}

	public final void setWallpaper(Bitmap bitmap) throws IOException {
		baseContext.setWallpaper(bitmap);
	}

	public final void setWallpaper(InputStream stream) throws IOException {
		baseContext.setWallpaper(stream);
	}

	public final void startActivities(Intent[] intents) {
		
	}

	public final void startActivities(Intent[] intents, Bundle options) {
		
	}

	public final void startActivity(Intent intent) {
		// attachComponent points the intent at an activity for the runtime; an intent it cannot
		// resolve is dropped without error.
		Intent target = runtime.attachComponent(intent, ComponentType.ACTIVITY);
		if(null != target) {
			baseContext.startActivity(target);
		}
	}

	public final void startActivity(Intent intent, Bundle options) {
		
	}

	public final boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
		return false;
	}

	public final void startIntentSender(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags) {
		
	}

	public final void startIntentSender(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags, Bundle options) {
		
	}

	public final ComponentName startService(Intent intent) {
		// Throws NullPointerException for a null intent before the runtime sees it.
		intent.toString();
		Intent target = runtime.attachComponent(intent, ComponentType.SERVICE);
		return (null == target) ? null : baseContext.startService(target);
	}

	public final ComponentName startServiceAsUser(Intent service, UserHandle user) {
		return null;
	}

	public final boolean stopService(Intent intent) {
		// Stopping resolves through resolveComponentIntent rather than the attachComponent call
		// used when starting.
		Intent target = runtime.resolveComponentIntent(intent);
		return (null == target) ? false : baseContext.stopService(target);
	}

	public final boolean stopServiceAsUser(Intent service, UserHandle user) {
		return false;
	}

	public final void unbindService(ServiceConnection serviceConnection) {
		// The connection is passed on unchanged, matching bindService, which does not wrap it
		// either.
		baseContext.unbindService(serviceConnection);
	}

	public final void unregisterReceiver(BroadcastReceiver receiver) {
		// Receivers not registered through this context have no entry and are ignored instead of
		// being passed to the base context.
		BroadcastReceiver runtimeReceiver = (BroadcastReceiver)receiverMap.get(receiver);
		if(null != runtimeReceiver) {
			receiverMap.remove(receiver);
			baseContext.unregisterReceiver(runtimeReceiver);
		}
	}
	public final void updateDisplay(int arg0) {
		baseContext.updateDisplay(arg0);
	}

}
