/*
 * Stand-in for the Feiwo cover-screen ad SDK: not rebuilt. It keeps the calls the app makes and
 * shows no ad.
 */
package com.feiwo.coverscreen;

import android.content.Context;

public final class CoverAdComponent {
    public static void set(Context context, String appId, String appKey) {
    }

    public static void get() {
    }
}
