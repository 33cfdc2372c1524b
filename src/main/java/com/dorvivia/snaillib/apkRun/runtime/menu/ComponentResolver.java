package com.dorvivia.snaillib.apkRun.runtime.menu;

public final class ComponentResolver {
    /**
     * The theme a plug-in Context applies when none was set on it; zero until the caller sets it.
     */
    public int themeResId = 0;
}
