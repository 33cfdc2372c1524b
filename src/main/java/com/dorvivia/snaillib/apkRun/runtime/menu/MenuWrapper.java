/*
 * Mirrors a platform Menu with its own list of MenuItemWrapper objects kept sorted by order, so
 * items returned by add, addSubMenu, getItem and findItem are wrappers that resolve resource ids
 * through the given Resources. Each add call first creates the item on the platform menu, then
 * wraps it and inserts the wrapper into the list. clear, removeItem and removeGroup update both
 * the platform menu and the list. findItem and getItem read the wrapper list, while size,
 * visibility, shortcuts, identifier actions and group state are passed to the platform menu.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public class MenuWrapper implements Menu {

	public MenuWrapper(Menu m, Resources r) {
		super();
		this.menu = m;
		this.resources = r;
		this.items = new ArrayList();
	}

	/**
	 * Scans from the end for the last wrapper whose order is at most the given order and returns
	 * the slot after it, so equal orders keep the order they were added in; with orders [0, 2, 2,
	 * 5] and order 2 the loop stops at index 2 and returns 3, while order -1 or an empty list
	 * gives 0.
	 */
	private static int findInsertIndex(ArrayList list, int order) {
		int index = list.size() - 1;
		while (index >= 0) {
			if (((MenuItemWrapper) list.get(index)).getOrder() <= order) {
				return index + 1;
			} else {
				--index;
			}
		}

		return 0;
	}

	private MenuItem addItem(MenuItem item, int order) {
		MenuItemWrapper wrapper = new MenuItemWrapper(item, this.resources);
		this.items.add(MenuWrapper.findInsertIndex(this.items, order), wrapper);
		return wrapper;
	}

	@Override
	public MenuItem add(int titleRes) {
		// Overloads without an order insert at order 0; the title id is resolved through this
		// wrapper's Resources before the platform menu sees it.
		return this.addItem(this.menu.add(this.resources.getString(titleRes)), 0);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return this.addItem(this.menu.add(groupId, itemId, order, this.resources
				.getString(titleRes)), order);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return this.addItem(this.menu.add(groupId, itemId, order, title), order);
	}

	@Override
	public MenuItem add(CharSequence title) {
		return this.addItem(this.menu.add(title), 0);
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {
		// Without FLAG_APPEND_TO_GROUP the group is removed first from both the platform menu and
		// the wrapper list, so old wrappers of that group do not stay behind.
		if ((flags & Menu.FLAG_APPEND_TO_GROUP) == 0) {
			this.removeGroup(groupId);
		}
		// Snapshots the platform items so that, after the call, only items not present before are
		// wrapped; each new one goes in at the requested order, after any existing items of equal
		// order.
		ArrayList before = new ArrayList();
		for (int index = 0; index < this.menu.size(); ++index) {
			before.add(this.menu.getItem(index));
		}
		int count = this.menu.addIntentOptions(groupId, itemId, order, caller, specifics,
				intent, flags, outSpecificItems);
		// wraps each item the platform menu added
		for (int index = 0; index < this.menu.size(); ++index) {
			MenuItem item = this.menu.getItem(index);
			if (!before.contains(item)) {
				this.addItem(item, order);
			}
		}
		return count;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return this.addSubMenu(0, 0, 0, this.resources.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return this.addSubMenu(groupId, itemId, order, this.resources
				.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		SubMenu subMenu = this.menu.addSubMenu(groupId, itemId, order, title);
		SubMenuWrapper subMenuWrapper = new SubMenuWrapper(subMenu, this.resources);
		// Wraps the platform item that stands for the submenu and links the two both ways: this
		// item wrapper answers getSubMenu with the submenu wrapper, and the submenu wrapper
		// receives the item through setItem.
		MenuItemWrapper itemWrapper = new MenuItemWrapper(subMenu.getItem(), this.resources);
		itemWrapper.setSubMenu(subMenuWrapper);
		this.items.add(MenuWrapper.findInsertIndex(this.items, order), itemWrapper);
		subMenuWrapper.setItem(itemWrapper);
		return subMenuWrapper;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return this.addSubMenu(0, 0, 0, title);
	}

	@Override
	public void clear() {
		this.menu.clear();
		this.items.clear();
	}

	@Override
	public void close() {
		this.menu.close();
	}

	@Override
	public MenuItem findItem(int id) {
		// Searches depth first over the sorted list, checking each item's own id before searching
		// its submenu, so the first match in list order wins; returns null when nothing matches.
		int index = 0;
		while (true) {
			if (index < this.items.size()) {
				MenuItemWrapper item = (MenuItemWrapper) this.items.get(index);
				if (id == item.getItemId()) {
					return item;
				} else if (item.hasSubMenu()) {
					item = (MenuItemWrapper) item.getSubMenu().findItem(id);
					if (item != null) {
						return item;
					} else {
						++index;
						continue;
					}
				} else {
					++index;
					continue;
				}
			} else {
				break;
			}
		}

		return null;
	}

	@Override
	public MenuItem getItem(int index) {
		// Indexes the sorted wrapper list, which clear, removeItem, removeGroup and
		// addIntentOptions keep in step with the platform menu.
		return (MenuItem) this.items.get(index);
	}

	@Override
	public boolean hasVisibleItems() {
		return this.menu.hasVisibleItems();
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return this.menu.isShortcutKey(keyCode, event);
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return this.menu.performIdentifierAction(id, flags);
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return this.menu.performShortcut(keyCode, event, flags);
	}

	@Override
	public void removeGroup(int groupId) {
		this.menu.removeGroup(groupId);
		// Walks backwards so removing an entry does not shift the indexes still to be visited.
		for (int index = this.items.size() - 1; index >= 0; --index) {
			if (((MenuItemWrapper) this.items.get(index)).getGroupId() == groupId) {
				this.items.remove(index);
			}
		}
	}

	@Override
	public void removeItem(int id) {
		this.menu.removeItem(id);
		// the platform menu removes the first item of that id
		for (int index = 0; index < this.items.size(); ++index) {
			if (((MenuItemWrapper) this.items.get(index)).getItemId() == id) {
				this.items.remove(index);
				break;
			}
		}
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		this.menu.setGroupCheckable(group, checkable, exclusive);
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		this.menu.setGroupEnabled(group, enabled);
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		this.menu.setGroupVisible(group, visible);
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
		this.menu.setQwertyMode(isQwerty);
	}

	@Override
	public int size() {
		return this.menu.size();
	}

	private Menu menu;
	private ArrayList items;
	private Resources resources;
}
