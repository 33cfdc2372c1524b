/*
 * Creates an android.content.res.AssetManager through its no-argument constructor and calls
 * addAssetPath with an APK path, so that the returned manager can read that archive.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class ApkPathResolver extends Reflector
{
  public ApkPathResolver()
  {
    setTargetClass("android.content.res.AssetManager");
  }

  //新建AssetManager并调用addAssetPath
  public final Object createAssetManager(String apkPath)
  {
    Object assetManager = newTargetInstance();
    invokeMethod(assetManager, "addAssetPath", new Class[] { String.class }, new Object[] { apkPath });
    return assetManager;
  }
}
