/*
 * Stand-in for the ad SDK's app helpers: logs events, tells whether an app is installed, and starts
 * a promoted app (by its action when given) or, when it is not installed, opens its store listing.
 */
package com.android.ui.demo.error;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.ui.demo.util.PromoteUtils;

public class ErrorHelper {

    public static void logEvent(String category, String action, String label, int value) {
        Log.i("ErrorHelper", category + " / " + action + " / " + label + " / " + value);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String extraData, String pkgName, String action) {
        Intent intent = action != null ? new Intent(action).setPackage(pkgName)
                : context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null && isAppInstalled(context, pkgName)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            PromoteUtils.showPromotion(context, extraData, pkgName, null);
        }
    }

    public static void openApp(Context context, String pkgName, String extraData) {
        launchApp(context, extraData, pkgName, null);
    }
}
