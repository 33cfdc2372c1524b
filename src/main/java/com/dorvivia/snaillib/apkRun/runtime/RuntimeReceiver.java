package com.dorvivia.snaillib.apkRun.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.snaillib.apkRun.runtime.menu.PluginContext;

/**
 * Registered in place of a plug-in's receiver: hands each broadcast on with a PluginContext over the
 * host context and the action as the plug-in named it.
 */
public final class RuntimeReceiver extends BroadcastReceiver {

    private BroadcastReceiver receiver;
    private Context hostContext;

    public RuntimeReceiver(BroadcastReceiver receiver, Context hostContext) {
        this.receiver = receiver;
        this.hostContext = hostContext;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent target = new Intent(intent);
        String action = intent.getAction();
        int mark = action == null ? -1 : action.indexOf(PackageRuntime.PREFIX_MARK);
        if(mark >= 0) {
            target.setAction(action.substring(mark + PackageRuntime.PREFIX_MARK.length()));
        }
        receiver.onReceive(new PluginContext(hostContext), target);
    }
}
