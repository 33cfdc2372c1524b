/*
 * Stand-in for the SnailAD ad service SDK: not rebuilt. It keeps the call the app makes and shows
 * no ad.
 */
package com.dorvivia.snail.api;

import android.content.Context;

public final class SnailAD {
    public static void init(Context context) {
    }
}
