/*
 * Opens an app's store page, or a web link, with an ACTION_VIEW intent. openStore normalizes the
 * input to a package name and picks the store-app URI or the web details URI. openUri then
 * launches it and reports any failure in a Toast.
 */
package com.nortabex.flashlight.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class StoreUtils {

    public static void openStore(Context context, String packName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String storeUrl = "https://play.google.com/store/apps/details?id=";

        // A full details-page link for com.x.y is cut down to com.x.y; any other http link is
        // still an http link after the replace and opens as given.
        if (packName.startsWith("http")) {
            packName = packName.replace("https://play.google.com/store/apps/details?id=", "");
            // 跳网页版
            if (packName.startsWith("http")) {
                openUri(context, packName, intent);
                return;
            }
        }

        try {
            // 商店处于默认启用状态，跳应用商店
            if (context.getPackageManager().getApplicationEnabledSetting("com.android.vending")
                    == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                storeUrl = "market://details?id=";
                intent.setPackage("com.android.vending");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        openUri(context, storeUrl + packName, intent);
    }

    public static void openUri(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        try {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures such as no activity handling the intent are shown to the user with the
            // exception message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
