import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeActivity;
import com.dorvivia.snaillib.apkRun.runtime.menu.ActivityEnvironment;
import com.dorvivia.snaillib.apkRun.runtime.menu.ComponentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads the example plug-in (target/plugin.apk) into a PackageRuntime and uses it through its own
 * Context. Run: mvn test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() {
        Application host = RuntimeEnvironment.getApplication();
        PackageRuntime runtime = new PackageRuntime(host, System.getProperty("plugin.apk"));
        ActivityEnvironment plugin = new ActivityEnvironment(((ContextWrapper) host).getBaseContext(), host,
                runtime, new ComponentResolver());
        System.out.println("plug-in label: "
                + plugin.getPackageManager().getApplicationLabel(plugin.getApplicationInfo()));

        SharedPreferences prefs = plugin.getSharedPreferences("settings", 0);
        prefs.edit().putString("greeting", "hello from the plug-in").commit();
        System.out.println("preference read back: " + prefs.getString("greeting", null));

        Intent intent = new Intent().setClassName("plugin.demo", "plugin.demo.MainActivity");
        plugin.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent stub = shadowOf(host).getNextStartedActivity();
        System.out.println("startActivity(plugin.demo.MainActivity) routed to: "
                + (stub == null ? "nothing" : stub.getComponent().getClassName()));

        RuntimeActivity shown = Robolectric.buildActivity(RuntimeActivity.class, stub).setup().get();
        TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("the stub shows \"" + shown.getTitle() + "\": " + text.getText());
    }
}
