package plugin.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The example plug-in's activity with an intent filter: it shows its own layout, and its options
 * menu opens TaskActivity or closes it.
 */
public class MainActivity extends Activity {
    private static final int OPEN = 1;
    private static final int CLOSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resource("main", "layout"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, OPEN, 0, resource("menu_open", "string"));
        menu.add(Menu.NONE, CLOSE, 1, resource("menu_close", "string"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == OPEN) {
            startActivity(new Intent(this, TaskActivity.class));
            return true;
        }
        if(item.getItemId() == CLOSE) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // its id in the plug-in's own resources: the example has no R class
    private int resource(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
