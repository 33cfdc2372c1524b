package com.dorvivia.snaillib.apkRun.reflect;

public final class ApkPathResolver extends Reflector
{
  public ApkPathResolver()
  {
    setTargetClass("android.content.res.AssetManager");
  }

  //新建AssetManager并调用addAssetPath
  public final Object createAssetManager(String paramString)
  {
    Object localObject = newTargetInstance();
    invokeMethod(localObject, "addAssetPath", new Class[] { String.class }, new Object[] { paramString });
    return localObject;
  }
}
