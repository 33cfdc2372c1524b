/*
 * Stand-in for the game screen that WelcomScreen starts: the emulator engine is not rebuilt. A
 * plain Activity, so the welcome screen's start can run.
 */
package com.zenvidex.mame4all;

import android.app.Activity;

public class MAME4all extends Activity {
}
