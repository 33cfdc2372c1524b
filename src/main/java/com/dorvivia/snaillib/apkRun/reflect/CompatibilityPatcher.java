package com.dorvivia.snaillib.apkRun.reflect;

import android.content.res.CompatibilityInfo;
import android.os.Build;
import android.view.DisplayAdjustments;

public final class CompatibilityPatcher extends Reflector
{
  private Object target;

  public CompatibilityPatcher(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  /**
   * From API 11, mDisplayAdjustments must exist and be non-null, because the DisplayAdjustments it
   * refers to is updated in place. Below 11 the mCompatibilityInfo field itself is assigned.
   */
  public final void setCompatibilityInfo(CompatibilityInfo paramCompatibilityInfo)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ((DisplayAdjustments)readField(this.target, "mDisplayAdjustments")).setCompatibilityInfo(paramCompatibilityInfo);
      return;
    }
    putField(this.target, "mCompatibilityInfo", paramCompatibilityInfo);
  }
}
