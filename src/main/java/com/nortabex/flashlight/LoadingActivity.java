package com.nortabex.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.nortabex.ledflash.flashlight.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: starts the call service with the saved light setting, then opens MainActivity
 * after three seconds or on skip, whichever comes first.
 */
public class LoadingActivity extends UpTabBaseActivity {
    private SharedPreferences settings;
    private boolean lightIsOn;
    private LinearLayout loadingLayout;
    // set when the user skips the splash, so the delayed jump does nothing
    boolean isSkipped ;
    private int showLoadingAd;

     @Override public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.a0);
     AndroidSdk.loadFullAd("loading_full",null);
        settings =
                getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        // Defaults to true when the setting was never saved.
        lightIsOn = settings.getBoolean("lightIsOn", true);

        Intent serviceIntent = new Intent(this, UpTabPhoneCallService.class);
        // The service receives the setting as an int, 1 for on and 0 for off.
        serviceIntent.putExtra("lightIsOn", lightIsOn ? 1 : 0);
        startService(serviceIntent);
        loadingLayout = (LinearLayout) findViewById(R.id.ds);
        // If the extra data is not valid JSON or lacks the key, showLoadingAd stays 0 and no ad is
        // shown.
        try {
            String extraData = AndroidSdk.getExtraData();
            JSONObject object = new JSONObject(extraData);
            showLoadingAd = object.getInt("show_loading_ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on the main thread, as does the skip click, so the isSkipped check cannot race with
        // onClick.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (!isSkipped) {
                    if (showLoadingAd == 1){
                        AndroidSdk.showFullAd("loading_full");
                    }
                    Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.r, R.anim.s);
                    finish();
                }
            }
        }, 3000);
        findViewById(R.id.dp).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Set first so the pending delayed jump does not start MainActivity a second time.
                isSkipped = true;
                if (showLoadingAd == 1){
                    AndroidSdk.showFullAd("loading_full");
                }
                Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.r, R.anim.s);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left before its three seconds does not open MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
