/*
 * Stand-in for the push SDK's long-lived service (cn.jpush.android.service.JCommonService); the SDK
 * is served by no registry. Without a push server it only keeps the process bound while it runs.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class JCommonService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
