/* Stand-in for the keep-alive library's service: a sticky service that does nothing else. */
package com.upupupk.kpa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PersistService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
