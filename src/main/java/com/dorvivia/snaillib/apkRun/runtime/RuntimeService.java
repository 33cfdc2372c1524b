package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvivia.snaillib.apkRun.reflect.ServiceAccessor;
import com.dorvivia.snaillib.apkRun.runtime.menu.ActivityEnvironment;
import com.dorvivia.snaillib.apkRun.runtime.menu.ComponentResolver;

/**
 * The host's stub service for the plug-in service slot: it hosts the plug-in service that its
 * routed intent names and hands the service calls on to it.
 */
public class RuntimeService extends Service {

    private Service service;

    // made on the first routed intent, since onCreate has none
    private Service getService(Intent intent) {
        String name = ApkRuntime.getTargetClass(intent);
        if(service == null && name != null) {
            PackageRuntime runtime = ApkRuntime.getRuntime(intent);
            ServiceAccessor accessor = new ServiceAccessor(PackageRuntime.getClassLoader());
            accessor.setTargetClass(name);
            accessor.createTarget();
            ActivityEnvironment context = new ActivityEnvironment(PackageRuntime.getBaseContext(this), this, runtime,
                    new ComponentResolver());
            accessor.attach(context, null, name, null, runtime.getApplication(), null);
            accessor.attachRunData(runtime, accessor, context);
            service = accessor.getService();
            if(service != null) {
                service.onCreate();
            }
        }
        return service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service target = getService(intent);
        return target == null ? START_NOT_STICKY : target.onStartCommand(ApkRuntime.getOrigin(intent), flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Service target = getService(intent);
        return target == null ? null : target.onBind(ApkRuntime.getOrigin(intent));
    }

    @Override
    public void onDestroy() {
        if(service != null) {
            service.onDestroy();
        }
        super.onDestroy();
    }
}
