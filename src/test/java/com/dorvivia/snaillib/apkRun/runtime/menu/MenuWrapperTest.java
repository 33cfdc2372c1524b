/*
 * Checks MenuWrapper, SubMenuWrapper and ContextMenuWrapper. These sit over the platform's
 * MenuBuilder objects and resolve titles and icons given as resource ids against the plug-in's
 * Resources rather than the host's. load() runs before each test: it loads the plug-in and looks
 * up three plug-in resource ids by name, and the tests pass these where a title or icon id is
 * expected. The tests check that item order, lookups, removals and clearing match the platform
 * menu underneath, and that header and item setters return the wrapper for chaining.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.SubMenu;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.dorvivia.snaillib.apkRun.PluginFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuWrapperTest {
    private Context host;
    private Resources plugin;
    private int open;
    private int more;
    private int icon;

    @Before
    public void load() {
        host = RuntimeEnvironment.getApplication();
        plugin = PluginFixture.load().getResources();
        // Looked up in the plug-in's own package, so these ids belong to the plug-in's resource
        // table; getIdentifier returns 0 for a name it cannot find.
        open = plugin.getIdentifier("menu_open", "string", PluginFixture.PACKAGE);
        more = plugin.getIdentifier("menu_more", "string", PluginFixture.PACKAGE);
        icon = plugin.getIdentifier("icon", "drawable", PluginFixture.PACKAGE);
    }

    @Test
    public void itemsComeFromThePluginResourcesInOrder() {
        MenuWrapper menu = new MenuWrapper(new MenuBuilder(host), plugin);
        // Orders 2, 0, 2: the order-0 item sorts first, and the two order-2 items keep the order
        // they were added in, so the expected titles are Open, two, two again.
        menu.add(0, 1, 2, "two");
        menu.add(0, 2, 0, open);
        menu.add(0, 3, 2, "two again");
        assertEquals("Open", menu.getItem(0).getTitle().toString());
        assertEquals("two", menu.getItem(1).getTitle().toString());
        assertEquals("two again", menu.getItem(2).getTitle().toString());
        menu.getItem(0).setIcon(icon);
        // 16 is the intrinsic width of the plug-in's icon, which shows the id was resolved in the
        // plug-in.
        assertEquals(16, menu.getItem(0).getIcon().getIntrinsicWidth());

        SubMenu sub = menu.addSubMenu(0, 10, 5, more);
        MenuItem deep = sub.add(0, 11, 0, open);
        assertEquals("More", sub.getItem().getTitle().toString());
        // The submenu's item reports the wrapper itself as its submenu, not the platform submenu.
        assertSame(sub, sub.getItem().getSubMenu());
        // findItem searches the submenu too, for both the submenu's own item and the item inside
        // it.
        assertSame(sub.getItem(), menu.findItem(10));
        assertSame(deep, menu.findItem(11));
        assertNull(menu.findItem(99));
    }

    // Robolectric answers no activity options: here they are the activities the intent matches
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowActivityOptions extends ShadowApplicationPackageManager {
        /**
         * Answers with the activities the plain intent matches; caller and specifics are not used.
         */
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
            return queryIntentActivities(intent, flags);
        }
    }

    @Test
    @Config(shadows = ShadowActivityOptions.class)
    public void itemsFollowThePlatformMenu() {
        MenuBuilder platform = new MenuBuilder(host);
        MenuWrapper menu = new MenuWrapper(platform, plugin);
        menu.add(0, 1, 0, "one");
        menu.add(1, 2, 0, "two");
        menu.add(1, 3, 0, "three");
        // Removing id 1 drops "one", so "two" moves to index 0.
        menu.removeItem(1);
        assertNull(menu.findItem(1));
        assertEquals("two", menu.getItem(0).getTitle().toString());
        // Removes both items of group 1, ids 2 and 3.
        menu.removeGroup(1);
        assertNull(menu.findItem(3));

        // the host's launcher activity, added as an intent option
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.getPackageName());
        // The one launcher match becomes the only item, because all earlier items are gone.
        assertEquals(1, menu.addIntentOptions(2, 4, 0, null, null, launcher, 0, null));
        assertEquals(1, menu.size());
        // The wrapper's item carries the title the platform menu gave its own new item.
        assertEquals(platform.getItem(0).getTitle(), menu.getItem(0).getTitle());
        assertSame(menu.getItem(0), menu.findItem(4));
        // again, in place of the first
        menu.addIntentOptions(2, 4, 0, null, null, launcher, 0, null);
        // With flags 0, the platform first clears group 2, so one item with id 4 remains and a
        // single removeItem leaves none.
        menu.removeItem(4);
        assertNull(menu.findItem(4));

        // a menu cleared and filled again, as each prepare does
        menu.clear();
        menu.add(0, 5, 0, "five");
        assertEquals("five", menu.getItem(0).getTitle().toString());
        // Clearing also forgets id 4, so lookups do not find stale items.
        assertNull(menu.findItem(4));
    }

    @Test
    public void headerAndItemSettersResolveIdsAndReturnTheWrapper() {
        ContextMenuBuilder platform = new ContextMenuBuilder(host);
        ContextMenuWrapper menu = new ContextMenuWrapper(platform, plugin);
        // The plug-in string id resolves to "Open" on the platform header, and the call returns
        // the wrapper.
        assertSame(menu, menu.setHeaderTitle(open));
        assertEquals("Open", platform.getHeaderTitle().toString());
        assertSame(menu, menu.setHeaderIcon(icon));
        assertEquals(16, platform.getHeaderIcon().getIntrinsicWidth());

        // addSubMenu with a plain title also returns the wrapper type.
        SubMenuWrapper sub = (SubMenuWrapper) new MenuWrapper(new MenuBuilder(host), plugin).addSubMenu("sub");
        assertSame(sub, sub.setHeaderTitle(more));
        assertSame(sub, sub.setHeaderIcon(icon));

        MenuItem item = menu.add("item");
        assertSame(item, item.setTitle(more));
        assertEquals("More", item.getTitle().toString());
        // Each chained setter returns the same wrapped item.
        assertSame(item, item.setChecked(true).setEnabled(false).setVisible(true));
        // Both action-view setters answer null here rather than the item.
        assertNull(item.setActionView(null));
        assertNull(item.setActionView(0));
    }
}
