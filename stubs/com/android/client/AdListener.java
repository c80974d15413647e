/* Stand-in for the ad SDK's ad listener (see AndroidSdk): told when a full-screen ad closes. */
package com.android.client;

public class AdListener {
    public void onAdClosed() {
    }
}
