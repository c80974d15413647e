/*
 * Static helpers. One checks whether this app is an enabled notification listener. One fetches a
 * native ad view from AndroidSdk. One forwards tracking events to AndroidSdk.
 */
package com.nortabex.flashlight.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.client.AndroidSdk;

public class AdHelper {
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // This secure setting holds the enabled listeners as flattened component names separated
        // by colons, for example "a.b/a.b.Svc:c.d/c.d.X".
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // unflattenFromString returns null for an entry with no "/", and the check below
                // skips it. Only the package part is compared, so any listener component of this
                // app counts.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        // Also reached when the setting is empty or null, which means no listeners are enabled.
        return false;
    }



    /**
     * Returns null in two cases: the tag has no native ad configured, or peek gives no view.
     * Otherwise it returns the view detached from any parent, so the caller can add it to its own
     * layout.
     */
    public static View getNativeAdView(String tag, @LayoutRes int layoutId) {
        View adView = null;
        if (!AndroidSdk.hasNativeAd(tag)) {
            Log.e("rqy", "getAdView null,because not configuration tag =" + tag);
        } else {
            View view = AndroidSdk.peekNativeAdViewWithLayout(tag, layoutId,null);
            if (view == null) {
                Log.e("rqy", "getAdView null,because peek native ad = null");
            } else {
                ViewGroup parentViewGroup = (ViewGroup) view.getParent();
                if (parentViewGroup != null) {
                    // removeAllViews empties the whole old parent, sibling views included. Without
                    // this step, adding the view elsewhere would throw, because a view can have
                    // only one parent.
                    parentViewGroup.removeAllViews();
                }
                adView = view;
            }
        }
        return adView;
    }


    public static void logEvent(String tag, String message) {

    }

    public static void trackEvent(String category, String action, String label, int value) {
        AndroidSdk.track( category, action, label, value);
    }

}
