package plugin.demo;

import android.app.Activity;
import android.os.Bundle;

/** The example plug-in's activity with an intent filter: it shows its own layout. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("main", "layout", getPackageName()));
    }
}
