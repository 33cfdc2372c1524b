/*
 * Wraps a Context so that the three-argument bindService and the two registerReceiver overloads
 * shown throw ReceiverCallNotAllowedException. ContextWrapper passes every other call to the
 * wrapped context.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.ServiceConnection;
import android.os.Handler;

public final class PluginContext
    extends ContextWrapper {

  public PluginContext(Context ctx) {
    super(ctx);
  }

  public final boolean bindService(Intent service, ServiceConnection conn, int flags) {
    throw new ReceiverCallNotAllowedException("IntentReceiver components are not allowed to bind to services");
  }

  public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // Forwards to the four-argument overload, so both forms throw the same exception.
    return registerReceiver(receiver, filter, null, null);
  }

  public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
    throw new ReceiverCallNotAllowedException("IntentReceiver components are not allowed to register to receive intents");
  }
}
