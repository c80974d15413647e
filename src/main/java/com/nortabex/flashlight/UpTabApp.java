/*
 * Application class that starts several services when the process starts and turns the remote
 * extra data from AndroidSdk into two flags in the "call_sos_setting" file: isAppUpdate, read by
 * the settings upgrade row, and isNotifiOpen, the notification switch. attachBaseContext starts a
 * DaemonGuard before onCreate runs. A static list tracks open activities; UpTabBaseActivity adds
 * each one on create and removes it on destroy, and finishAllActivities closes the rest.
 */
package com.nortabex.flashlight;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.client.AndroidSdk;
import com.support.our.R;
import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.cyvovio.module.charge.saver.Util.PreferenceHelper;
import com.cyvovio.module.charge.saver.service.BatteryService;
import com.upupupk.kpa.DaemonGuard;
import com.upupupk.kpa.KeepAlive;
import com.upupupk.kpa.PersistService;
import com.upupupk.kpa.listener.DaemonListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpTabApp extends Application
{

    /**
     * Assigned in onCreate, so getInstance returns the running Application from then on.
     */
    public static UpTabApp instance = null;
    /**
     * Static and shared by every activity; the contains() checks in add and remove keep each
     * activity listed at most once.
     */
    public static ArrayList<Activity>  activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidSdk.onCreate(this);

        Intent intent = new Intent(this, UpTabPhoneCallService.class);
        startService(intent);
        startService(new Intent(this, PersistService.class));
        KeepAlive.start(this, 1000L);

        // Both try blocks parse this same string separately, so a missing "version" key does not
        // stop the "show_notification" check.
        final String extraData = AndroidSdk.getExtraData();

        final SharedPreferences.Editor editor = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE).edit();

        try {
            int code = new JSONObject(extraData).getInt("version");
            int versionCode = getVersionCode();
            // Example: installed versionCode 5 and remote version 7 give 5 < 7, so isAppUpdate
            // becomes true; an equal or lower remote version stores false. On a JSONException the
            // key keeps its previous value.
            if (versionCode < code) {
                editor.putBoolean("isAppUpdate",true).commit();
            } else {
                editor.putBoolean("isAppUpdate",false).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Runs on every process start and overwrites isNotifiOpen, so the remote value
            // replaces whatever the settings switch stored last: 1 stores true, any other number
            // stores false.
            if (new JSONObject(extraData).getInt("show_notification") == 1) {
                editor.putBoolean("isNotifiOpen",true).commit();
            } else {
                editor.putBoolean("isNotifiOpen",false).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent batteryIntent = new Intent(this, BatteryService.class);
        startService(batteryIntent);

        // Hands the app name and icon to the charge-saver module through PreferenceHelper keys.
        PreferenceHelper.putValue(this,"_charge_saver_title_",getString(R.string.app_name));
        PreferenceHelper.putValue(this,"_charge_saver_icon_",com.nortabex.ledflash.flashlight.R.mipmap.q);

    }

    /**
     * Returns 0 when the package lookup fails, which makes any positive remote version count as an
     * update.
     */
    public int getVersionCode() {
        int versionCode = 0;
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(),
                    0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Runs before onCreate, so the DaemonGuard starts ahead of the services started there; the
        // listener only logs each callback.
        super.attachBaseContext(base);
        DaemonGuard daemonGuard = new DaemonGuard(base, new DaemonListener() {
            @Override
            public void onPersistentStart(Context context) {
                Log.e("rqy", "onPersistentStart");
            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                Log.e("rqy", "onDaemonAssistantStart");
            }

            @Override
            public void onWatchDaemonDead() {
                Log.e("rqy", "onWatchDaemonDead");
            }
        });
        daemonGuard.start(base);
    }

    public static UpTabApp getInstance() {
        if (instance == null) {
            synchronized (UpTabApp.class) {
                if (instance == null) {
                    instance = new UpTabApp();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity)
    {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity)
    {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * The given activity is removed first so the loop does not finish it; the others stay listed
     * until their own onDestroy removes them.
     */
    public void finishAllActivities(Activity activity)
    {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        for (Activity temp : activities) {
            temp.finish();
        }
    }
}
