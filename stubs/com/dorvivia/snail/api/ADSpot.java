/*
 * Stand-in for the SnailAD spot (interstitial) ad: not rebuilt. It keeps the call the app makes and
 * shows no ad.
 */
package com.dorvivia.snail.api;

import android.app.Activity;

public final class ADSpot {
    public static void show(Activity activity) {
    }
}
