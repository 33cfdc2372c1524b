package com.dorvivia.snaillib.apkRun.reflect;

import android.os.Build;

import dalvik.system.DexFile;

import java.lang.reflect.Array;
import java.util.zip.ZipFile;

public final class ClassLoaderDestroyer extends Reflector
{
  private Object target;

  public ClassLoaderDestroyer(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  private Object getField(String paramString)
  {
    return readField(this.target, paramString);
  }

  /**
   * Closes the archive handles held by a class loader. From API 11 only the first dex element's
   * urlHandler (which holds its archive) and dexFile are closed; below that, only the first entry
   * of mZips. Any failure, including a missing field, is printed and ignored.
   */
  public final void closeZipFiles()
  {
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        ElementHolder localElementHolder = new ElementHolder(new PathListHolder(getField("pathList")).getDexElement(0));
        // a libcore ClassPathURLStreamHandler, closed through reflection: javac cannot see its
        // superclass, a JDK-internal class
        Object localUrlHandler = localElementHolder.getField("urlHandler");
        if (localUrlHandler != null)
          new ElementHolder(localUrlHandler).invokeMethod(localUrlHandler, "close", null, null);
        DexFile localDexFile = (DexFile)localElementHolder.getField("dexFile");
        if (localDexFile != null)
          localDexFile.close();
        return;
      }
      Object localObject = getField("mZips");
      if (localObject != null)
      {
        ZipFile localZipFile2 = (ZipFile)Array.get(localObject, 0);
        localZipFile2.close();
        return;
      }
    }catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
