/*
 * Wraps a platform ContextMenu so it gets the item tracking of MenuWrapper, while header calls go
 * straight to the wrapped menu; title and icon resource ids are resolved through the supplied
 * Resources before being forwarded.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

public final class ContextMenuWrapper extends MenuWrapper implements ContextMenu {

	private ContextMenu menu;
	private Resources resources;

	public ContextMenuWrapper(ContextMenu m, Resources r) {
		super(m, r);
		this.menu = m;
		this.resources = r;
	}

	@Override
	public final void clearHeader() {
		this.menu.clearHeader();
	}

	@Override
	public final ContextMenu setHeaderIcon(int iconRes) {
		// Resolves the drawable here and reuses the Drawable overload, so both paths return this
		// wrapper rather than the platform menu and chained calls stay on the wrapper.
		return this.setHeaderIcon(this.resources.getDrawable(iconRes));
	}

	@Override
	public final ContextMenu setHeaderIcon(Drawable drawable) {
		this.menu.setHeaderIcon(drawable);
		return this;
	}

	@Override
	public final ContextMenu setHeaderTitle(int titleRes) {
		return this.setHeaderTitle(this.resources.getString(titleRes));
	}

	@Override
	public final ContextMenu setHeaderTitle(CharSequence title) {
		this.menu.setHeaderTitle(title);
		return this;
	}

	@Override
	public final ContextMenu setHeaderView(View view) {
		this.menu.setHeaderView(view);
		return this;
	}
}
