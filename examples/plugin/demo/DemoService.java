package plugin.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The example plug-in's service: it keeps the Context and the intent it was started with. */
public class DemoService extends Service {
    public static DemoService running;
    public static Intent lastIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastIntent = intent;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
