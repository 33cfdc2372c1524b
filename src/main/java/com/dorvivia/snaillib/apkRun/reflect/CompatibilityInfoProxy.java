/*
 * Builds a CompatibilityInfo for an application and a screen configuration. From API 11 it uses
 * the four-argument constructor; below that it reflectively calls a constructor taking the
 * ApplicationInfo's runtime class. If building throws, the stack trace is printed and the
 * CompatibilityInfo given to the constructor is returned instead.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import android.content.pm.ApplicationInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.Configuration;
import android.os.Build;

public final class CompatibilityInfoProxy extends Reflector
{
  private CompatibilityInfo compatibilityInfo;

  public CompatibilityInfoProxy(CompatibilityInfo compatibilityInfo)
  {
    this.compatibilityInfo = compatibilityInfo;
    setTarget(compatibilityInfo);
  }

  public final CompatibilityInfo createCompatibilityInfo(ApplicationInfo applicationInfo, Configuration configuration)
  {
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        return new CompatibilityInfo(applicationInfo, configuration.screenLayout, configuration.smallestScreenWidthDp, false);
      }
      // createInstance returns null instead of throwing, so a missing or failing constructor here
      // yields null rather than the fallback below.
      return (CompatibilityInfo)createInstance(new Class[] { applicationInfo.getClass() }, new Object[] { applicationInfo });
    }catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return this.compatibilityInfo;
  }
}
