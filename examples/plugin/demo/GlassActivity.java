package plugin.demo;

import android.app.Activity;

/** The example plug-in's translucent activity. */
public class GlassActivity extends Activity {
}
