package com.dorvivia.snaillib.apkRun.reflect;

import android.content.res.CompatibilityInfo;
import android.os.Build;
import android.view.CompatibilityInfoHolder;

public final class CompatibilityPatcher extends Reflector
{
  private Object target;

  public CompatibilityPatcher(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  /**
   * From API 11, mCompatibilityInfo must exist and be non-null, because the holder it refers to is
   * updated in place. Below 11 the field itself is assigned.
   */
  public final void setCompatibilityInfo(CompatibilityInfo paramCompatibilityInfo)
  {
    if (Build.VERSION.SDK_INT >= 11)
    {
      ((CompatibilityInfoHolder)readField(this.target, "mCompatibilityInfo")).set(paramCompatibilityInfo);
      return;
    }
    putField(this.target, "mCompatibilityInfo", paramCompatibilityInfo);
  }
}
