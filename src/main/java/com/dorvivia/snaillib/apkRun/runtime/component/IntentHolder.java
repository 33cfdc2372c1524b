/*
 * Pairs an Intent with an extras map, which is created empty when the holder is built.
 */
package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

final class IntentHolder {
    public Map extras;
    public Intent intent;

    IntentHolder() {
        extras = new HashMap();
    }
}
