/*
 * Stand-in for the ad, analytics and remote-config SDK, which no package registry serves.
 * No ad is ever ready, so nothing is shown; the remote config is the JSON text of the system
 * property "androidsdk.extra" ("{}" when unset); events are only logged.
 */
package com.android.client;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.ui.demo.util.PromoteUtils;

public class AndroidSdk {
    private static final String TAG = "AndroidSdk";
    private static Context context;

    public static void onCreate(Context c) {
        context = c;
    }

    public static void onResume(Context c) {
        context = c;
    }

    public static void onDestroy() {
        context = null;
    }

    public static String getExtraData() {
        return System.getProperty("androidsdk.extra", "{}");
    }

    public static void track(String category, String action, String label, int value) {
        Log.i(TAG, "track " + category + " / " + action + " / " + label + " / " + value);
    }

    /** Opens this app's store listing. */
    public static void rateUs() {
        PromoteUtils.showPromotion(context, getExtraData(), context.getPackageName(), null);
    }

    public static boolean hasNativeAd(String tag) {
        return false;
    }

    public static View peekNativeAdViewWithLayout(String tag, int layoutId, Object listener) {
        return null;
    }

    public static void loadNativeAd(String tag, int layoutId, ClientNativeAd.NativeAdLoadListener listener) {
        if (listener != null) {
            listener.onNativeAdLoadFails();
        }
    }

    public static void loadFullAd(String tag, AdListener listener) {
        Log.i(TAG, "no full ad to load: " + tag);
    }

    public static void showFullAd(String tag) {
        Log.i(TAG, "no full ad to show: " + tag);
    }

    public static void showBanner(String tag, int position) {
        Log.i(TAG, "no banner to show: " + tag);
    }

    public static void closeBanner(String tag) {
        Log.i(TAG, "no banner to close: " + tag);
    }
}
