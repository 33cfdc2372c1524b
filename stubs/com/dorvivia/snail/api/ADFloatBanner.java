/*
 * Stand-in for the SnailAD floating banner: not rebuilt. It keeps the call the app makes and shows
 * no ad.
 */
package com.dorvivia.snail.api;

import android.app.Activity;

public final class ADFloatBanner {
    public static void show(Activity activity, int position) {
    }
}
