package plugin.demo;

import android.app.Activity;

/** The example plug-in's activity with an intent filter. */
public class MainActivity extends Activity {
}
