/* Stand-in for the ad SDK's promotion helpers: is an app installed, and its store listing. */
package com.android.ui.demo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.ui.demo.error.ErrorHelper;

public class PromoteUtils {

    public static boolean checkApp(Context context, String pkgName) {
        return ErrorHelper.isAppInstalled(context, pkgName);
    }

    public static void showPromotion(Context context, String extraData, String pkgName, Object from) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
