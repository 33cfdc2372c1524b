package plugin.demo;

import android.app.Activity;

/** The example plug-in's singleTask activity. */
public class TaskActivity extends Activity {
}
