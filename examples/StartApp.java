import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidex.mame4all.WelcomScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: launches WelcomScreen, shows its home view's word, taps
 * it and tells which screen was started. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        WelcomScreen screen = Robolectric.buildActivity(WelcomScreen.class).setup().get();
        TextView home = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("WelcomScreen shows: " + home.getText());
        home.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
        System.out.println("WelcomScreen finishing: " + screen.isFinishing());
    }
}
