/*
 * Settings screen with five on/off rows, two rows that open other screens, an upgrade row, a
 * store-rating row and a native ad. On creation it reads each switch from storage and draws its
 * icon. Every tap flips the in-memory flag, redraws the icon and writes the value back at once.
 * Three switches live in the "call_sos_setting" preferences file, which UpTabApp also writes at
 * startup (isAppUpdate, isNotifiOpen); the two charge-saver switches go through PreferenceHelper
 * instead. Both dialogs share the single dialog field, and the notification-access flow ends in
 * onActivityResult under request code 110.
 */
package com.nortabex.flashlight;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.store.StoreUtils;
import com.nortabex.ledflash.flashlight.R;
import com.cyvovio.module.charge.saver.Util.PreferenceHelper;

/**
 * Relies on UpTabBaseActivity's setContentView override, which needs the status-bar view in the
 * layout, and on its applyImmersiveMode for both dialogs.
 */
public class SettingActivity extends UpTabBaseActivity implements View.OnClickListener{

    private LinearLayout backLayout;
    private ImageView lightIcon;
    private LinearLayout adContainer;
    private LinearLayout callFlashLayout;
    private LinearLayout notifyReminderLayout;
    private LinearLayout powerControlLayout;
    private LinearLayout lightStartLayout;
    private LinearLayout notifyToggleLayout;
    private ImageView powerControlIcon;
    private LinearLayout extraLayout;
    private ImageView notifyIcon;
    private LinearLayout upgradeLayout;
    /**
     * Handle on the "call_sos_setting" file; it stays null until onCreate assigns it, so onClick
     * depends on onCreate having run first.
     */
    private SharedPreferences prefs;

    /**
     * In-memory copies of the three stored switches; each tap flips the copy first and then writes
     * it, so the copy and the stored value stay equal.
     */
    private boolean lightOn;
    private boolean powerControlOn;
    private boolean notifyOn;

    /**
     * Holds whichever of the two dialogs was shown last; the dialog buttons read this field only
     * when tapped, so they always dismiss the current dialog.
     */
    private AlertDialog dialog;
    private LinearLayout rateLayout;
    private ImageView chargeSaverIcon;
    private ImageView chargeSaver2Icon;
    private LinearLayout chargeSaverLayout;
    private LinearLayout chargeSaver2Layout;

    /**
     * Boxed flags read through PreferenceHelper; the cast in onCreate assumes the stored value is
     * a Boolean.
     */
    private Boolean chargeSaverOn;
    private Boolean chargeSaver2On;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's override sizes the status-bar view inside this layout, so it must run
        // before findViews and any other use of the layout.
        setContentView(R.layout.a3);
        // Views must be found before listeners are bound, or bindClickListeners would work on null
        // fields.
        findViews();
        bindClickListeners();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //隐藏通知提醒
            notifyReminderLayout.setVisibility(View.GONE);
        }
        addNativeAd();

        //初始化prefs文件
        prefs = getSharedPreferences("call_sos_setting",MODE_PRIVATE);
        //设置关灯按钮
        lightOn = prefs.getBoolean("lightIsOn",true);
        // All three keys default to true when absent, so a fresh install shows every switch on.
        powerControlOn = prefs.getBoolean("isPowerControl",true);
        notifyOn = prefs.getBoolean("isNotifiOpen",true);

        // Each switch shows R.mipmap.n when its flag is true and R.mipmap.m when false; onClick
        // keeps the same mapping.
        if (powerControlOn)
        {
            powerControlIcon.setImageResource(R.mipmap.n);
        } else
        {
            powerControlIcon.setImageResource(R.mipmap.m);
        }

        if (notifyOn)
        {
            notifyIcon.setImageResource(R.mipmap.n);
        } else
        {
            notifyIcon.setImageResource(R.mipmap.m);
        }

        if (lightOn)
        {
            lightIcon.setImageResource(R.mipmap.n);
        } else
        {
            lightIcon.setImageResource(R.mipmap.m);
        }

        // Read through PreferenceHelper rather than prefs, with true as the default when nothing
        // is stored.
        chargeSaverOn = (Boolean) PreferenceHelper.getValue(this,"_ChargeSaver_",true);
        if (chargeSaverOn)
        {
            chargeSaverIcon.setImageResource(R.mipmap.n);
        } else
        {
            chargeSaverIcon.setImageResource(R.mipmap.m);
        }

        chargeSaver2On = (Boolean) PreferenceHelper.getValue(this,"_ChargeSaver2_",true);
        if (chargeSaver2On)
        {
            chargeSaver2Icon.setImageResource(R.mipmap.n);
        } else
        {
            chargeSaver2Icon.setImageResource(R.mipmap.m);
        }

    }

    /**
     * Puts the view for the "setting_native" slot into adContainer; nothing is added when either
     * is null, which leaves the container empty.
     */
    private void addNativeAd()
    {
        View nativeAdView = AdHelper.getNativeAdView("setting_native", R.layout.b_);
        if (adContainer != null && nativeAdView != null)
        {
            adContainer.addView(nativeAdView);
        }
    }

    /**
     * The back row finishes the activity; every other row routes to onClick, which tells them
     * apart by view id.
     */
    private void bindClickListeners()
    {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        callFlashLayout.setOnClickListener(this);
        notifyReminderLayout.setOnClickListener(this);
        powerControlLayout.setOnClickListener(this);
        lightStartLayout.setOnClickListener(this);
        notifyToggleLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        chargeSaverLayout.setOnClickListener(this);
        chargeSaver2Layout.setOnClickListener(this);

    }

    /**
     * Each cast assumes the view with that id in layout a3 has the type written here; a mismatch
     * throws ClassCastException during onCreate.
     */
    private void findViews()
    {
        backLayout = (LinearLayout) findViewById(R.id.e_);
        lightIcon = (ImageView) findViewById(R.id.eh);
        adContainer = (LinearLayout) findViewById(R.id.eu);
        callFlashLayout = (LinearLayout) findViewById(R.id.eb);
        notifyReminderLayout = (LinearLayout) findViewById(R.id.ed);
        powerControlLayout = (LinearLayout) findViewById(R.id.ei);
        lightStartLayout = (LinearLayout) findViewById(R.id.ef);
        notifyToggleLayout = (LinearLayout) findViewById(R.id.el);
        powerControlIcon = (ImageView) findViewById(R.id.ek);
        notifyIcon = (ImageView) findViewById(R.id.en);
        extraLayout = (LinearLayout) findViewById(R.id.cs);
        upgradeLayout = (LinearLayout) findViewById(R.id.et);
        rateLayout = (LinearLayout) findViewById(R.id.es);
        chargeSaverIcon = (ImageView) findViewById(R.id.ep);
        chargeSaver2Icon = (ImageView) findViewById(R.id.er);
        chargeSaverLayout = (LinearLayout) findViewById(R.id.eo);
        chargeSaver2Layout = (LinearLayout) findViewById(R.id.eq);

    }

    @Override
    public void onClick(View view)
    {
        // Each case logs an AdHelper event before acting, except the two charge-saver rows, which
        // only toggle.
        switch (view.getId())
        {
        case R.id.eb:
            AdHelper.trackEvent("设置界面", "选择来电闪光", "", 1);
            startActivity(new Intent(this, UpTabCallFlashSettingActivity.class));
            break;
        case R.id.ed:
            AdHelper.trackEvent("设置界面", "进入通知提醒界面", "", 1);

            // Without notification-listener access the dialog asks for it first; onActivityResult
            // then opens the reminder screen once access is granted.
            if (!AdHelper.isNotificationListenerEnabled(SettingActivity.this))
            {
                showNotificationDialog();
            } else
            {
                startActivity(new Intent(SettingActivity.this,UpTabNotifiReminderActivity.class));
            }
            break;
        case R.id.ei:
            AdHelper.trackEvent("设置界面", "选择电量控制", "", 1);
            // Flip, redraw, then commit synchronously, so the stored value matches the icon before
            // the handler returns.
            powerControlOn = !powerControlOn;
            powerControlIcon.setImageResource(powerControlOn ? R.mipmap.n : R.mipmap.m);
            prefs.edit().putBoolean("isPowerControl",powerControlOn).commit();
            break;
        case R.id.ef:
            AdHelper.trackEvent("设置界面", "选择灯光启动时状态（开，关）", "", 1);
            lightOn = !lightOn;
            lightIcon.setImageResource(lightOn? R.mipmap.n:R.mipmap.m);
            prefs.edit().putBoolean("lightIsOn", lightOn).commit();
            break;
        case R.id.el:
            AdHelper.trackEvent("设置界面", "选择通知开或者关", "", 1);
            notifyOn = !notifyOn;
            notifyIcon.setImageResource(notifyOn ? R.mipmap.n:R.mipmap.m);
            prefs.edit().putBoolean("isNotifiOpen",notifyOn).commit();
            // The broadcast goes out after commit() has written the new isNotifiOpen, so a
            // receiver that reads the file sees the updated value.
            sendBroadcast(new Intent("com.close.notifi"));
            break;
        case R.id.et:
            AdHelper.trackEvent("设置界面", "选择升级", "", 1);
            // UpTabApp sets isAppUpdate at each startup: installed versionCode 5 and remote
            // version 7 give true and the dialog; with no stored value the default false shows a
            // toast with R.string.ao.
            boolean isUpdate = prefs.getBoolean("isAppUpdate", false);
            if (isUpdate)
            {
                showUpdateDialog();
            }
            else {
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.ao), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.es:
            AdHelper.trackEvent("设置界面","选择好评","",1);
            StoreUtils.openStore(SettingActivity.this, getPackageName());
            break;
        case R.id.eo:
            // Same flip as the other switches, written out per branch and stored through
            // PreferenceHelper.
            if (chargeSaverOn)
            {
                chargeSaverOn = false;
                chargeSaverIcon.setImageResource(R.mipmap.m);
                PreferenceHelper.putValue(this,"_ChargeSaver_",false);
            } else
            {
                chargeSaverOn = true;
                chargeSaverIcon.setImageResource(R.mipmap.n);
                PreferenceHelper.putValue(this,"_ChargeSaver_",true);
            }
            break;
        case R.id.eq:
            if (chargeSaver2On)
            {
                chargeSaver2On = false;
                chargeSaver2Icon.setImageResource(R.mipmap.m);
                PreferenceHelper.putValue(this,"_ChargeSaver2_",false);
            } else
            {
                chargeSaver2On = true;
                chargeSaver2Icon.setImageResource(R.mipmap.n);
                PreferenceHelper.putValue(this,"_ChargeSaver2_",true);
            }
            break;
        }
    }

    /**
     * getRealMetrics needs API 17, hence the annotation; the dialog is sized to the full display,
     * system bars included.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showNotificationDialog() {
        View view = View.inflate(SettingActivity.this, R.layout.be, null);
        TextView yesView = (TextView) view.findViewById(R.id.gq);
        TextView cancelText = (TextView) view.findViewById(R.id.gp);

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelper.trackEvent("申请权限界面", "申请权限", "", 1);
                // Request code 110 must match the check in onActivityResult; the dialog is
                // dismissed once the settings screen has been launched.
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 110);
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Created after the listeners are attached but before they can fire, so the dialog field
        // they dismiss is already set.
        dialog = new AlertDialog.Builder(SettingActivity.this, R.style.i9).create();
        dialog.setCanceledOnTouchOutside(false);
        // Window attributes and content are set after show(), because AlertDialog installs its own
        // content when first shown and would otherwise replace this view.
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        // The base activity's immersive flags, so the dialog matches the activity's system bar
        // state.
        applyImmersiveMode(dialog.getWindow());
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    /**
     * Same layout sizing and immersive steps as showNotificationDialog, with an extra close view;
     * only the confirm button goes on to the store.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog()
    {
        View view = View.inflate(SettingActivity.this, R.layout.bv, null);
        TextView yesView = (TextView) view.findViewById(R.id.gq);
        TextView cancelText = (TextView) view.findViewById(R.id.gp);
        LinearLayout close = (LinearLayout) view.findViewById(R.id.hf);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelper.trackEvent("主界面","选择更新","",1);
                // Dismisses before opening the store page for this package.
                dialog.dismiss();
                StoreUtils.openStore(SettingActivity.this, getPackageName());
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(SettingActivity.this,R.style.i9).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        applyImmersiveMode(dialog.getWindow());
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; access is checked again instead, so the reminder screen opens
        // only if the listener is now enabled.
        if (requestCode == 110 && AdHelper.isNotificationListenerEnabled(SettingActivity.this)) {
            startActivity(new Intent(this,UpTabNotifiReminderActivity.class));
        }
    }

}
