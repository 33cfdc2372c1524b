package com.zenvidex.mame4all;

/**自动生成的BuildConfig*/
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
