/*
 * Shows a full-screen ad through the client SDK.
 */
package com.cyvovio.module.charge.saver.Util;

import com.android.client.AndroidSdk;

public class AdHelper {
    public static void showFullScreenAd() {
        AndroidSdk.showFullAd("_full");
    }
}
