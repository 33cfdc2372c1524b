/*
 * Wraps a platform SubMenu, resolving resource ids through the given Resources before forwarding
 * header and icon calls. Each setter returns the wrapper itself, so chained calls keep using the
 * wrapper.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class SubMenuWrapper extends MenuWrapper implements SubMenu {
    private Resources resources;
    private SubMenu subMenu;
    private MenuItemWrapper item;

    public SubMenuWrapper(SubMenu subMenu, Resources resources) {
        super(subMenu, resources);
        this.subMenu = subMenu;
        this.resources = resources;
    }

    public final void setItem(MenuItemWrapper menuItemWrapper) {
        // getItem returns this value, so it is null until setItem has been called.
        item = menuItemWrapper;
    }

    public final void clearHeader() {
        subMenu.clearHeader();
    }

    public final MenuItem getItem() {
        return item;
    }

    public final SubMenu setHeaderIcon(int iconRes) {
        // The id is turned into a Drawable here and the wrapped menu's Drawable overload is
        // called.
        subMenu.setHeaderIcon(resources.getDrawable(iconRes));
        return this;
    }

    public final SubMenu setHeaderIcon(Drawable drawable) {
        subMenu.setHeaderIcon(drawable);
        return this;
    }

    public final SubMenu setHeaderTitle(int titleRes) {
        // The id is resolved to a string through the same Resources before it is forwarded.
        subMenu.setHeaderTitle(resources.getString(titleRes));
        return this;
    }

    public final SubMenu setHeaderTitle(CharSequence charSequence) {
        subMenu.setHeaderTitle(charSequence);
        return this;
    }

    public final SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    public final SubMenu setIcon(int iconRes) {
        subMenu.setIcon(resources.getDrawable(iconRes));
        return this;
    }

    public final SubMenu setIcon(Drawable drawable) {
        subMenu.setIcon(drawable);
        return this;
    }
}
