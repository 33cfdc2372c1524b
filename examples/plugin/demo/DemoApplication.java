package plugin.demo;

import android.app.Application;

/** The example plug-in's Application. */
public class DemoApplication extends Application {
    public static boolean created;

    @Override
    public void onCreate() {
        super.onCreate();
        created = true;
    }
}
