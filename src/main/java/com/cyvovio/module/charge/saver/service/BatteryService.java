package com.cyvovio.module.charge.saver.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cyvovio.module.charge.saver.Util.PreferenceHelper;

/**
 * The charge saver module's service. While the charger is connected and "_ChargeSaver_" is on, it
 * shows a charging notice with the title and icon that the app stored and the battery percentage;
 * unplugged, or with the flag off, the notice goes.
 */
public class BatteryService extends Service {

    // 1 is the flashlight's own ongoing notification.
    private static final int NOTICE_ID = 2;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotice(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED can only be received by a receiver registered at runtime. It is
        // sticky, so the current battery state arrives at once and the notice is correct right
        // after the service starts.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void updateNotice(Intent battery) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // EXTRA_PLUGGED is 0 on battery. Any other plug type (AC, USB, wireless) counts as
        // charging.
        boolean charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // If the flag was never stored, it counts as on.
        if (!charging || !(Boolean) PreferenceHelper.getValue(this, "_ChargeSaver_", true)) {
            manager.cancel(NOTICE_ID);
            return;
        }
        // Multiplying before dividing keeps the integer result exact: level 45 of scale 50 gives
        // 4500 / 50 = 90. If the scale is missing, 100 is assumed.
        int percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle((String) PreferenceHelper.getValue(this, "_charge_saver_title_", ""))
                .setContentText(percent + "%")
                .setSmallIcon((Integer) PreferenceHelper.getValue(this, "_charge_saver_icon_", 0));
        // Using the same id each time replaces the previous notice, so at most one charging notice
        // shows.
        manager.notify(NOTICE_ID, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it, and onCreate registers the receiver
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
