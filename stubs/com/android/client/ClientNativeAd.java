/* Stand-in for the ad SDK's native ad types (see AndroidSdk). */
package com.android.client;

import android.view.View;

public class ClientNativeAd {
    public interface NativeAdLoadListener {
        void onNativeAdLoadSuccess(View adView);

        void onNativeAdLoadFails();
    }
}
