/*
 * Adapts a LocalActivityManager to a PackageRuntime. Each intent given to startActivity is first
 * passed through the runtime's attachComponent as an activity component. getActivity and
 * getCurrentActivity return the activity held inside a RuntimeActivity rather than the
 * RuntimeActivity itself, and return whatever the base manager found in every other case.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import com.dorvivia.snaillib.apkRun.runtime.PackageRuntime;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeActivity;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public final class ActivityManagerWrapper extends LocalActivityManager {

	private PackageRuntime runtime;

	public ActivityManagerWrapper(Activity parent, boolean singleMode, PackageRuntime runtime) {
		super(parent, singleMode);
		this.runtime = runtime;
	}

	@Override
	public final Activity getActivity(String id) {
		// Other activity types, and null when no activity has that id, pass through unchanged.
		Activity activity = super.getActivity(id);
		return (activity instanceof RuntimeActivity ? ((RuntimeActivity) activity).getActivity()
				: activity);
	}

	@Override
	public final Activity getCurrentActivity() {
		Activity activity = super.getCurrentActivity();
		return (activity instanceof RuntimeActivity ? ((RuntimeActivity) activity).getActivity()
				: activity);
	}

	@Override
	public final Window startActivity(String id, Intent intent) {
		return super.startActivity(id, this.runtime.attachComponent(
				intent, ComponentType.ACTIVITY));
	}
}
