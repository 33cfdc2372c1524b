package com.dorvivia.snaillib.apkRun.utils;

/**
 * Kinds of stub component. The label names the kind in a stub key, between dots, so it holds no
 * dot.
 */
public enum ComponentType {
    ACTIVITY("activity"),
    SIACTIVITY("siactivity"),
    STACTIVITY("stactivity"),
    TTSACTIVITY("ttsactivity"),
    SERVICE("service"),
    RECEIVER("receiver");

    /**
     * It is written into stub keys, so renaming a label changes every key built with it.
     */
    public final String label;

    ComponentType(String label) {
        this.label = label;
    }
}
