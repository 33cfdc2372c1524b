/*
 * Checks the welcome activity under Robolectric. After setup it shows the start text and asks to
 * kill its own process, because the package name fails the screen's check. A tap on the start view
 * starts MAME4all and finishes the welcome screen.
 */
package com.zenvidex.mame4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelcomScreenTest {

    @Test
    public void startShowsHomeAndAsksToKillForAForeignPackage() {
        WelcomScreen screen = Robolectric.buildActivity(WelcomScreen.class).setup().get();
        TextView home = screen.findViewById(R.id.start);
        // The start view shows the start string from the app's resources.
        assertEquals(screen.getString(R.string.start), home.getText().toString());
        // the package's last segment is "mame4all", not the one the check expects
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tapStartsTheGameScreenAndFinishes() {
        WelcomScreen screen = Robolectric.buildActivity(WelcomScreen.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the next line reads
        // its component's class name.
        screen.findViewById(R.id.start).performClick();
        assertEquals(MAME4all.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes itself after starting the game screen.
        assertTrue(screen.isFinishing());
    }
}
