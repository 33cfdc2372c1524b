/*
 * Stands in for a platform MenuItem, forwarding most getters and setters to the wrapped item;
 * setters that forward return this wrapper, so chained calls stay on it. Integer resource ids for
 * titles and icons are looked up in the Resources given at construction, not by the platform item.
 * The submenu is not read from the platform item: MenuWrapper.addSubMenu links a SubMenuWrapper in
 * through setSubMenu. Action-view and action-expand calls are not forwarded.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class MenuItemWrapper implements MenuItem {

	public MenuItemWrapper(MenuItem item, Resources r) {
		super();
		this.menuItem = item;
		this.resources = r;
	}

	/**
	 * Package-private, so only the menu classes link a submenu; MenuWrapper.addSubMenu calls it
	 * right after building the item and before returning the SubMenuWrapper.
	 */
	final void setSubMenu(SubMenuWrapper menu) {
		this.subMenu = menu;
	}

	/**
	 * Action views are never passed to the platform item, so collapse and expand report that
	 * nothing changed.
	 */
	@Override
	public final boolean collapseActionView() {
		return false;
	}

	@Override
	public final boolean expandActionView() {
		return false;
	}

	@Override
	public final ActionProvider getActionProvider() {
		return this.menuItem.getActionProvider();
	}

	@Override
	public final View getActionView() {
		return null;
	}

	@Override
	public final char getAlphabeticShortcut() {
		return this.menuItem.getAlphabeticShortcut();
	}

	@Override
	public final int getGroupId() {
		return this.menuItem.getGroupId();
	}

	@Override
	public final Drawable getIcon() {
		return this.menuItem.getIcon();
	}

	@Override
	public final Intent getIntent() {
		return this.menuItem.getIntent();
	}

	@Override
	public final int getItemId() {
		return this.menuItem.getItemId();
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		return this.menuItem.getMenuInfo();
	}

	@Override
	public final char getNumericShortcut() {
		return this.menuItem.getNumericShortcut();
	}

	@Override
	public final int getOrder() {
		return this.menuItem.getOrder();
	}

	/**
	 * Returns the wrapper linked by setSubMenu, or null if none was linked; the platform item's
	 * own submenu is never returned.
	 */
	@Override
	public final SubMenu getSubMenu() {
		return this.subMenu;
	}

	@Override
	public final CharSequence getTitle() {
		return this.menuItem.getTitle();
	}

	@Override
	public final CharSequence getTitleCondensed() {
		return this.menuItem.getTitleCondensed();
	}

	@Override
	public final boolean hasSubMenu() {
		return this.menuItem.hasSubMenu();
	}

	@Override
	public final boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public final boolean isCheckable() {
		return this.menuItem.isCheckable();
	}

	@Override
	public final boolean isChecked() {
		return this.menuItem.isChecked();
	}

	@Override
	public final boolean isEnabled() {
		return this.menuItem.isEnabled();
	}

	@Override
	public final boolean isVisible() {
		return this.menuItem.isVisible();
	}

	@Override
	public final MenuItem setActionProvider(ActionProvider provider) {
		this.menuItem.setActionProvider(provider);
		return this;
	}

	/**
	 * Both setActionView overloads and setOnActionExpandListener leave the platform item untouched
	 * and return null instead of this item, so a caller cannot chain on their result.
	 */
	@Override
	public final MenuItem setActionView(int resId) {
		return null;
	}

	@Override
	public final MenuItem setActionView(View view) {
		return null;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(char alphaChar) {
		this.menuItem.setAlphabeticShortcut(alphaChar);
		return this;
	}

	@Override
	public final MenuItem setCheckable(boolean checkable) {
		this.menuItem.setCheckable(checkable);
		return this;
	}

	@Override
	public final MenuItem setChecked(boolean checked) {
		this.menuItem.setChecked(checked);
		return this;
	}

	@Override
	public final MenuItem setEnabled(boolean enabled) {
		this.menuItem.setEnabled(enabled);
		return this;
	}

	@Override
	public final MenuItem setIcon(int iconRes) {
		// Only positive ids are resolved; with 0 or a negative id nothing changes, the current
		// icon stays, and this item is still returned.
		if (iconRes > 0) {
			this.menuItem.setIcon(this.resources.getDrawable(iconRes));
		}

		return this;
	}

	@Override
	public final MenuItem setIcon(Drawable drawable) {
		this.menuItem.setIcon(drawable);
		return this;
	}

	@Override
	public final MenuItem setIntent(Intent intent) {
		this.menuItem.setIntent(intent);
		return this;
	}

	@Override
	public final MenuItem setNumericShortcut(char numericChar) {
		this.menuItem.setNumericShortcut(numericChar);
		return this;
	}

	@Override
	public final MenuItem setOnActionExpandListener(
			MenuItem.OnActionExpandListener listener) {
		return null;
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(
			MenuItem.OnMenuItemClickListener listener) {
		this.menuItem.setOnMenuItemClickListener(listener);
		return this;
	}

	@Override
	public final MenuItem setShortcut(char numericChar, char alphaChar) {
		this.menuItem.setShortcut(numericChar, alphaChar);
		return this;
	}

	@Override
	public final void setShowAsAction(int actionEnum) {
		this.menuItem.setShowAsAction(actionEnum);
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		// setShowAsAction returns nothing, so this variant forwards through it and then returns
		// this item to allow chaining.
		this.setShowAsAction(actionEnum);
		return this;
	}

	@Override
	public final MenuItem setTitle(int titleRes) {
		// The id is looked up in the wrapper's Resources and only the resulting string is
		// forwarded, so the platform item never sees the resource id.
		this.menuItem.setTitle(this.resources.getString(titleRes));
		return this;
	}

	@Override
	public final MenuItem setTitle(CharSequence title) {
		this.menuItem.setTitle(title);
		return this;
	}

	@Override
	public final MenuItem setTitleCondensed(CharSequence title) {
		this.menuItem.setTitleCondensed(title);
		return this;
	}

	@Override
	public final MenuItem setVisible(boolean visible) {
		this.menuItem.setVisible(visible);
		return this;
	}

	/**
	 * The platform item that the forwarding methods read from and write to.
	 */
	private MenuItem menuItem;
	/**
	 * Set only by setSubMenu; stays null for items created through MenuWrapper.add or
	 * addIntentOptions.
	 */
	private SubMenuWrapper subMenu;
	/**
	 * Resolves title and icon resource ids.
	 */
	private Resources resources;
}
