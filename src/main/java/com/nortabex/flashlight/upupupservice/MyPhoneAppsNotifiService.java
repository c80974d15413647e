/*
 * Listens to every notification posted on the device. If reminders are on and the posting package
 * is in the stored app table, it sends a "com.service.ring" broadcast. The stored list and the
 * reminder setting are read again for each notification. Changes to the table or the "reminder"
 * preferences therefore apply to the next notification with no restart.
 */
package com.nortabex.flashlight.upupupservice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.nortabex.flashlight.model.AppInfo;
import com.nortabex.flashlight.utils.NotificationDao;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyPhoneAppsNotifiService extends NotificationListenerService {

    private SharedPreferences prefs;
    private boolean reminderEnabled;

    private NotificationDao notificationDao;
    private List<AppInfo> apps;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A new DAO is built on each call. It opens the "notifi.db" database and reads the whole
        // appnotifi table.
        notificationDao = new NotificationDao(getApplicationContext());
        apps = notificationDao.queryAll();

        prefs = getSharedPreferences("reminder",MODE_PRIVATE);
        // If "isReminder" was never written, it counts as true, so reminders start enabled.
        reminderEnabled = prefs.getBoolean("isReminder",true);

        if (reminderEnabled){
            String notifiAppPkg = sbn.getPackageName();

            for (AppInfo appInfo : apps){
                // Only the stored package itself matches; packagename is the table's key, so one
                // notification sends at most one broadcast.
                if (appInfo.getPackageName().equals(notifiAppPkg)){
                    Intent intent = new Intent("com.service.ring");
                    sendBroadcast(intent);
                }
            }
        }

    }

}
