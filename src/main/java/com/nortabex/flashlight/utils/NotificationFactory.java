/*
 * Builds an ongoing notification around a caller-supplied RemoteViews layout. A tap on the
 * layout's root or its open button launches MainActivity with the "isNotifiToMain" flag.
 */
package com.nortabex.flashlight.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.nortabex.flashlight.MainActivity;
import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.nortabex.ledflash.flashlight.R;

public class NotificationFactory {
    public static NotificationCompat.Builder buildNotification(Context context,RemoteViews rv,boolean lightIsOn){
        Intent intent = new Intent(context, UpTabPhoneCallService.class);
        PendingIntent.getService(context, 0, intent, 0);

        Intent mainIntent = new Intent(context, MainActivity.class);
        Log.e("chfq","==lightIsOn==");
        mainIntent.putExtra("isNotifiToMain", true);
        // With request code 0 and flags 0, Android does not compare extras when matching. If a
        // matching PendingIntent already exists, it is returned with its original extras.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context,0,mainIntent,0);
        rv.setOnClickPendingIntent(R.id.notification_root, mainPendingIntent);
        rv.setOnClickPendingIntent(R.id.notification_open, mainPendingIntent);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("通知2")
                .setContentText("这是第二个通知")
                .setSmallIcon(R.mipmap.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                .setContent(rv);
        // Ongoing keeps the user from swiping the notification away. Only code can cancel it.
        builder.setOngoing(true);
        return builder;
    }

}
