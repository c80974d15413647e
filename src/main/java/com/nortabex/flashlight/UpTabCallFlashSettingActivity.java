/*
 * Shows and edits the call-flash settings: flash duration, flash pattern, a power option and a
 * master on/off switch. All four are kept in the private "call_sos_setting" preferences file.
 * onCreate binds the views and opens the preferences, then appends a native ad view and two groups
 * of cross-promotion rows. onStart copies the stored values into the labels and switch images each
 * time the screen becomes visible. The two switches flip and save on tap. The time and type rows
 * open choice dialogs whose option handlers save at once with commit() and also update the cached
 * field and the label.
 */
package com.nortabex.flashlight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.ui.demo.cross.CrossItem;
import com.android.ui.demo.error.CrossLoader;
import com.android.ui.demo.error.ErrorHelper;
import com.nortabex.flashlight.dialog.CustomDialog;
import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.utils.ImageLoader;
import com.nortabex.ledflash.flashlight.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so the single onClick below dispatches on the tapped view's id
 * for the back, time, type, power and call-switch views.
 */
public class UpTabCallFlashSettingActivity extends UpTabBaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    private ImageView callSwitchImage;

    /**
     * These three images and the three option texts below are rebound every time showTimeDialog or
     * showTypeDialog runs. They therefore refer to the most recently inflated dialog, and the
     * option handlers reach them through these fields rather than through locals.
     */
    private ImageView firstOptionImage;
    private ImageView secondOptionImage;
    private ImageView thirdOptionImage;

    private boolean selectionPending;
    /**
     * Scratch value for the last option tapped in either dialog, copied straight into flashTime or
     * flashType and saved.
     */
    private String selectedValue;

    private TextView firstOptionText;
    private TextView secondOptionText;
    private TextView thirdOptionText;

    private SharedPreferences prefs;

    /**
     * Cached "time" preference: "0", "5" or "10" when written by the time dialog. It is reloaded
     * in onStart and updated by the dialog handlers, so reopening the dialog highlights the
     * current choice without reading preferences again.
     */
    private String flashTime;
    /**
     * Cached "type" preference, written by the type dialog as "Slow", "Normal" or "Fast".
     */
    private String flashType;

    private ImageView powerImage;
    /**
     * Raw "power" preference string; onStart treats the exact value "20" as on and sets powerOn
     * from it.
     */
    private String power;
    private boolean powerOn;
    /**
     * Mirrors the boolean "isCallSwitch" preference; it is flipped in onClick and saved right
     * after each flip.
     */
    private boolean callSwitchOn;
    private LinearLayout flashContainer;
    /**
     * Receives both groups of cross-promotion rows, appended one after another.
     */
    private LinearLayout crossListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z);

        initViews();

        // Must be set before onStart reads from it; onCreate runs before onStart, so it is ready
        // by then.
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);

        // The soft group is added before the hard group, and addView appends, so soft rows sit
        // above hard rows in crossListLayout.
        addFlashView();
        addCrossItems("cross_notice_soft", true);
        addCrossItems("cross_notice_hard", false);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ck);
        // The time, type and power rows are kept as locals because only their clicks are needed,
        // and those are handled by id in onClick.
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.co);
        LinearLayout typeLayout = (LinearLayout) findViewById(R.id.d0);
        LinearLayout powerLayout = (LinearLayout) findViewById(R.id.db);
        crossListLayout = (LinearLayout) findViewById(R.id.cross_list_layout);
        timeText = (TextView) findViewById(R.id.cp);
        typeText = (TextView) findViewById(R.id.d1);
        titleText = (TextView) findViewById(R.id.dc);
        callSwitchImage = (ImageView) findViewById(R.id.cm);
        flashContainer = (LinearLayout) findViewById(R.id.cn);
        powerImage = (ImageView) findViewById(R.id.dd);

        backLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        callSwitchImage.setOnClickListener(this);
    }


    private void addCrossItems(String type, final boolean isSoft) {
        // A null result adds nothing, and an empty list skips the loop, so the layout is simply
        // left empty.
        ArrayList<CrossItem> items = CrossLoader.loadItems(this, AndroidSdk.getExtraData(), type);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                final CrossItem item = items.get(i);
                // A separate row is inflated per item with no parent; it is attached later by
                // addView.
                View view = LayoutInflater.from(this).inflate(R.layout.a7, null);
                ImageView icon = (ImageView) view.findViewById(R.id.fk);
                TextView title = (TextView) view.findViewById(R.id.fl);
                title.setText(item.getTitle());
                // Passes R.mipmap.s as the default image for the icon alongside the item's icon
                // URL.
                ImageLoader.loadImage(this, item.getTagIconUrl(), R.mipmap.s, icon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Soft items launch the promoted app directly when it is already installed
                        if (isSoft) {
                            if (ErrorHelper.isAppInstalled(UpTabCallFlashSettingActivity.this, item.getPkgName())) {
                                // An Intent built from the item's action string is started
                                // directly. If starting it throws, for example
                                // ActivityNotFoundException when nothing handles the action, the
                                // code falls back to launchApp with a null action.
                                try {
                                    Intent intent = new Intent(item.getAction());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ErrorHelper.launchApp(UpTabCallFlashSettingActivity.this, AndroidSdk.getExtraData(), item.getPkgName(), null);
                                }
                            } else {
                                // For these two exact action values only a click event is recorded
                                // and nothing is opened. Any other action goes to openApp with the
                                // item's package name.
                                if(TextUtils.equals(item.action, "com.myboost.junk.BoostRubbishActivity")) {
                                    AdHelper.trackEvent("交叉推广-分广告位", "广告位_来电闪光", "点击_" + item.getPkgName(), 1);
                                } else if(TextUtils.equals(item.action, "com.myboost.junk.MemoryAvtivityBoost")) {
                                    AdHelper.trackEvent("交叉推广-分广告位", "广告位_来电闪光", "点击_"+ item.getPkgName(), 1);
                                } else {
                                    ErrorHelper.openApp(UpTabCallFlashSettingActivity.this, item.getPkgName(), AndroidSdk.getExtraData());
                                }
                            }
                        } else {
                            // Hard items always go to launchApp with the item's action, whether or
                            // not the package is installed, and the click is tracked afterwards.
                            ErrorHelper.launchApp(UpTabCallFlashSettingActivity.this, AndroidSdk.getExtraData(), item.getPkgName(), item.getAction());
                            AdHelper.trackEvent("交叉推广-分广告位", "广告位_来电闪光", "点击_" + item.getPkgName(), 1);
                        }
                    }
                });
                crossListLayout.addView(view);
                // One impression event per row as it is added, so every onCreate reports all
                // loaded items again.
                AdHelper.trackEvent("交叉推广-分广告位", "广告位_来电闪光", "展示_" + item.getPkgName(), 1);
            }
        }
    }


    private void addFlashView() {
        // Nothing is added when no ad view comes back or the container was not found, and the
        // container stays empty.
        View flashView = AdHelper.getNativeAdView("call_flash", R.layout.bd);
        if (flashContainer != null && flashView != null) {
            ViewGroup.LayoutParams layoutParams = flashContainer.getLayoutParams();
            flashContainer.setLayoutParams(layoutParams);
            flashContainer.addView(flashView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults apply when a key was never saved: "0", "Normal" and "20". A first run therefore
        // shows the R.string.aj label, the normal pattern and power on.
        flashTime = prefs.getString("time", "0");
        flashType = prefs.getString("type", "Normal");
        power = prefs.getString("power", "20");

        // Example: a stored "10" shows as "10s", while "0" shows the R.string.aj text instead of
        // "0s".
        if (flashTime.equals("0")) {
            timeText.setText(getString(R.string.aj));
        } else {
            timeText.setText(flashTime + "s");
        }

        // Any value other than "Normal" or "Slow", including the "Fast" written by the dialog,
        // falls through to the R.string.bw label.
        if (flashType.equals("Normal")) {
            typeText.setText(getString(R.string.ar));
        } else if (flashType.equals("Slow")) {
            typeText.setText(R.string.bq);
        } else {
            typeText.setText(getString(R.string.bw));
        }

        // Only the exact string "20" counts as on; "0" or any other value shows the R.mipmap.m
        // image and sets powerOn to false.
        if (power.equals("20")) {
            powerOn = true;
            powerImage.setImageResource(R.mipmap.n);
        } else {
            powerOn = false;
            powerImage.setImageResource(R.mipmap.m);
        }
        // Defaults to true when the key is missing, so the switch shows on before it is first
        // tapped.
        callSwitchOn = prefs.getBoolean("isCallSwitch", true);
        if (callSwitchOn) {
            callSwitchImage.setImageResource(R.mipmap.n);
        } else {
            callSwitchImage.setImageResource(R.mipmap.m);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ck:
                finish();
                break;
            case R.id.co:
                AdHelper.trackEvent("来电闪光界面", "选择闪烁时间", "", 1);
                showTimeDialog();
                break;
            case R.id.d0:
                AdHelper.trackEvent("来电闪光界面", "选择闪烁模式", "", 1);
                showTypeDialog();
                break;
            case R.id.db:
                AdHelper.trackEvent("来电闪光界面", "选择电量", "", 1);
                // Flipping from on writes "0" and flipping from off writes "20", the same encoding
                // onStart reads back.
                powerOn = !powerOn;
                powerImage.setImageResource(powerOn ? R.mipmap.n : R.mipmap.m);
                // commit() writes synchronously; its boolean result is ignored here.
                prefs.edit().putString("power", powerOn ? "20" : "0").commit();
                break;
            case R.id.cm:
                AdHelper.trackEvent("来电闪光界面", "选择电量总开关", "", 1);
                // Image and flag are flipped together before the new value is saved, so the stored
                // value always matches what is shown.
                if (callSwitchOn) {
                    callSwitchImage.setImageResource(R.mipmap.m);
                    callSwitchOn = false;
                } else {
                    callSwitchImage.setImageResource(R.mipmap.n);
                    callSwitchOn = true;
                }
                prefs.edit().putBoolean("isCallSwitch", callSwitchOn).commit();
                break;
        }
    }

    private void showTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.al, null);
        CustomDialog dialog = new CustomDialog(this, 0, 0, view, R.style.dx);
        // Rebinding here replaces any views kept from an earlier dialog; the handlers below then
        // act on this dialog's views.
        firstOptionImage = (ImageView) view.findViewById(R.id.cs);
        secondOptionImage = (ImageView) view.findViewById(R.id.cv);
        thirdOptionImage = (ImageView) view.findViewById(R.id.cy);

        firstOptionText = (TextView) view.findViewById(R.id.ct);
        secondOptionText = (TextView) view.findViewById(R.id.cw);
        thirdOptionText = (TextView) view.findViewById(R.id.cz);

        // The dialog can be dismissed by back or an outside tap without losing anything, because
        // each option saves as soon as it is tapped.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Initial highlight: "5" marks the first option and "10" the second. Any other value,
        // including "0", marks the third. Only the chosen image is set here; the other two keep
        // what the layout gives them.
        if (flashTime.equals("5")) {
            firstOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
        } else if (flashTime.equals("10")) {
            secondOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
        } else {
            thirdOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
        }

        // Each option handler checks its own image, sets the other two to R.mipmap.ae, recolours
        // the three texts, saves and updates the label. No handler dismisses the dialog, so it
        // stays open after a choice.
        view.findViewById(R.id.cr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.i));
                secondOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));
                thirdOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));

                ErrorHelper.logEvent("闪烁时间", "选择5s", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ac);
                secondOptionImage.setImageResource(R.mipmap.ae);
                thirdOptionImage.setImageResource(R.mipmap.ae);
                selectedValue = "5";
                // flashTime is updated along with the saved value so that reopening the dialog
                // before onStart runs again still highlights this choice.
                flashTime = selectedValue;
                selectionPending = false;
                prefs.edit().putString("time", selectedValue).commit();
                timeText.setText(selectedValue + "s");
            }
        });
        view.findViewById(R.id.cu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorHelper.logEvent("闪烁时间", "选择10s", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ae);
                secondOptionImage.setImageResource(R.mipmap.ac);
                thirdOptionImage.setImageResource(R.mipmap.ae);
                selectedValue = "10";
                flashTime = selectedValue;
                selectionPending = false;
                prefs.edit().putString("time", selectedValue).commit();
                timeText.setText(selectedValue + "s");

                firstOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));
                secondOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.i));
                thirdOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));
            }
        });
        view.findViewById(R.id.cx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorHelper.logEvent("闪烁时间", "选择直到挂断", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ae);
                secondOptionImage.setImageResource(R.mipmap.ae);
                thirdOptionImage.setImageResource(R.mipmap.ac);
                // The third option stores "0", the same value onStart and showTimeDialog treat as
                // the R.string.aj case.
                selectedValue = "0";
                flashTime = selectedValue;
                selectionPending = false;
                prefs.edit().putString("time", selectedValue).commit();
                // Uses the same R.string.aj text that onStart shows for "0", so the label matches
                // after the screen restarts.
                timeText.setText(getString(R.string.aj));

                firstOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));
                secondOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.d));
                thirdOptionText.setTextColor(ContextCompat.getColor(UpTabCallFlashSettingActivity.this, R.color.i));
            }
        });
    }

    private void showTypeDialog() {
        View view = getLayoutInflater().inflate(R.layout.bt, null);
        CustomDialog dialog = new CustomDialog(this, 0, 0, view, R.style.dx);
        firstOptionImage = (ImageView) view.findViewById(R.id.cs);
        secondOptionImage = (ImageView) view.findViewById(R.id.cv);
        thirdOptionImage = (ImageView) view.findViewById(R.id.cy);
        firstOptionText = (TextView) view.findViewById(R.id.ct);
        secondOptionText = (TextView) view.findViewById(R.id.cw);
        thirdOptionText = (TextView) view.findViewById(R.id.cz);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The highlight order is Slow, Normal, then anything else, so a stored "Fast" or an
        // unknown value marks the third option.
        if (flashType.equals("Slow")) {
            firstOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
        } else if (flashType.equals("Normal")) {
            secondOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
        } else {
            thirdOptionImage.setImageResource(R.mipmap.ac);
            firstOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            secondOptionText.setTextColor(ContextCompat.getColor(this, R.color.d));
            thirdOptionText.setTextColor(ContextCompat.getColor(this, R.color.i));
        }

        view.findViewById(R.id.cr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorHelper.logEvent("闪烁模式", "选择慢", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ac);
                secondOptionImage.setImageResource(R.mipmap.ae);
                thirdOptionImage.setImageResource(R.mipmap.ae);
                selectedValue = "Slow";
                // The label text is the same resource onStart picks for "Slow", so the screen
                // reads the same after a restart.
                typeText.setText(getString(R.string.bq));
                prefs.edit().putString("type", selectedValue).commit();
                selectionPending = false;
                // flashType is updated so that reopening this dialog highlights the new choice
                // without rereading preferences.
                flashType = selectedValue;
                firstOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.i));
                secondOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
                thirdOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
            }
        });
        view.findViewById(R.id.cu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorHelper.logEvent("闪烁模式", "选择正常", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ae);
                secondOptionImage.setImageResource(R.mipmap.ac);
                thirdOptionImage.setImageResource(R.mipmap.ae);
                selectedValue = "Normal";
                // Same R.string.ar label that onStart shows for "Normal", which is also the
                // default type.
                typeText.setText(getString(R.string.ar));
                prefs.edit().putString("type", selectedValue).commit();
                selectionPending = false;
                flashType = selectedValue;
                firstOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
                secondOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.i));
                thirdOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
            }
        });
        view.findViewById(R.id.cx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorHelper.logEvent("闪烁模式", "选择快", "", 1);
                firstOptionImage.setImageResource(R.mipmap.ae);
                secondOptionImage.setImageResource(R.mipmap.ae);
                thirdOptionImage.setImageResource(R.mipmap.ac);
                // "Fast" has no explicit case in onStart; it reaches the final branch there, which
                // shows R.string.bw as set here.
                selectedValue = "Fast";
                typeText.setText(getString(R.string.bw));
                prefs.edit().putString("type", selectedValue).commit();
                selectionPending = false;
                // Keeps the cached type in step with the saved one, as in the other two handlers.
                flashType = selectedValue;

                firstOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
                secondOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.d));
                thirdOptionText.setTextColor(ContextCompat.getColor(
                        UpTabCallFlashSettingActivity.this, R.color.i));
            }
        });
    }
}
