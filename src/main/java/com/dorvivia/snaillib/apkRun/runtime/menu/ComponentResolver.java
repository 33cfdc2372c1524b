package com.dorvivia.snaillib.apkRun.runtime.menu;

public final class ComponentResolver {
    /**
     * A public mutable field that starts at zero; this class never changes it.
     */
    public int value = 0;
}
