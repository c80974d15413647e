/*
 * Runs the main flashlight screen. Dragging a panel between the top and bottom of topLayout, or
 * pressing the SOS button, sends on/off intents to UpTabPhoneCallService. Other buttons open a
 * gift ad overlay, another app and the settings screen. The light state lives in the service and
 * is driven only through startService intents that carry "lightIsOn" and, for SOS, "sos_state";
 * onResume re-syncs the panel and icon from UpTabPhoneCallService.isLightOn once layout heights
 * are known. The remote JSON config parsed in onCreate gates the exit ads, a launch count in
 * SharedPreferences decides when a rate dialog appears, and one Handler drives every delayed task
 * and one-second ticker.
 */
package com.nortabex.flashlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.android.ui.demo.util.PromoteUtils;
import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.event.MessageEvent;
import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.nortabex.flashlight.store.StoreUtils;
import com.nortabex.ledflash.flashlight.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the panel position, icons and SOS toggle in fields and pushes each change to
 * UpTabPhoneCallService; clicks on the four views wired in bindListeners all arrive in onClick.
 */
public class MainActivity extends UpTabBaseActivity implements View.OnClickListener {

    private LinearLayout nativeAdContainer;
    FrameLayout giftButton;

    /**
     * Copied from the static UpTabPhoneCallService.isLightOn in initViews and onResume; only the
     * delayed check in onResume reads it.
     */
    private boolean lightOn;

    private LinearLayout settingsLayout, topLayout;
    ImageView sosButton;
    private FrameLayout sosPanelLayout, cleanerLayout;
    /**
     * Measured height of sosPanelLayout, which stays 0 until the delayed task in onResume runs.
     * Until then setSosMode(-1) parks the panel at topLayout's full height rather than height
     * minus panel.
     */
    private int panelHeight;
    private LottieAnimationView noodlesView;
    ImageView lightIcon;
    private ImageView animatedIcon;
    private LottieAnimationView giftAnimation;
    private FrameLayout giftLayout;
    /**
     * SOS toggle flag read by the SOS button; setSosMode(-1) and onResume both clear it, so any
     * switch-off also ends SOS.
     */
    private boolean sosOn;

    private List<View> views = new ArrayList<>();
    /**
     * Set in onPause and cleared in onResume; hideNativeAd and showRateDialog act only in one of
     * these states.
     */
    private boolean paused;
    private String exitTag = "exit", loadingTag = "loading";
    /**
     * Runs the rate ticker, the gift close timers and the gift overlay hide tasks on the main
     * thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * Counters for the two one-second tickers below; each resets to 0 when its ticker finishes.
     */
    private int nativeTicks = 0;
    private int fullTicks = 0;

    /**
     * Shared by the exit, update and rate dialogs; their button listeners dismiss whichever dialog
     * this field holds when they are clicked.
     */
    private AlertDialog dialog;

    private LightStateReceiver lightReceiver;

    /**
     * The one params object used to place sosPanelLayout; the panel moves only by changing
     * topMargin and setting these params again, between 0 (top) and topLayout height minus panel
     * height (bottom).
     */
    private LinearLayout.LayoutParams panelParams;
    private AnimatorSet animatorSet;

    /**
     * Last mode passed to setSosMode, sent to the service as "sos_state".
     */
    private int sosState;
    int pauseState;
    /**
     * True when the launch intent carries "isNotifiToMain"; it forces the next resume into the on
     * state and is then cleared.
     */
    boolean openedFromNotification;
    int adShowCount;
    private boolean appUpdate;
    private SharedPreferences prefs;
    private int commentCount;
    private boolean hasCommented;
    /**
     * 1 while a rate prompt is scheduled; ratePromptRunnable sets it back to 0 when it fires, even
     * if the dialog is skipped.
     */
    private int ratePending;
    private LottieAnimationView rateStarsView;
    /**
     * Starts empty, so a later getInt on a missing key throws JSONException, which every caller
     * catches and treats as the feature being off.
     */
    private JSONObject config = new JSONObject();
    private int exitFullFlag;
    private int colorFullFlag;
    private BatteryReceiver batteryReceiver;
    private int configVersion;
    /**
     * Battery temperature in whole degrees Celsius, kept current by BatteryReceiver.
     */
    public int batteryTemperature;
    public int sosHighSwitch;

    /**
     * Only delegates to hideNativeAd, which does nothing unless the activity is paused.
     */
    Runnable hideNativeAdRunnable = new Runnable() {
        @Override
        public void run() {
            hideNativeAd();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the icon animation only if onPause cancelled it, so the first resume after
        // onCreate does not start it a second time.
        if (paused) {
            paused = false;
            if (animatorSet != null) {
                animatorSet.start();
            }

        }
        UpTabApp.getInstance().finishAllActivities(this);

        // The service's static flag is the source of truth, because the light may have been
        // switched while this screen was in the background.
        lightOn = UpTabPhoneCallService.isLightOn;
        // The 300 ms delay lets layout finish, so getHeight returns real values for the panel and
        // topLayout instead of 0.
        sosPanelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelHeight = sosPanelLayout.getHeight();
                if (!lightOn && !openedFromNotification) {
                    lightIcon.setImageResource(R.mipmap.u);
                    // Parks the panel at the bottom, e.g. topLayout 1000 px and panel 200 px give
                    // topMargin 800.
                    panelParams.topMargin = topLayout.getHeight() - panelHeight;
                    sosPanelLayout.setLayoutParams(panelParams);
                    updateLightService(0);
                    sosOn = false;
                } else {
                    // Cleared here so later resumes follow the service flag instead of forcing the
                    // light on again.
                    openedFromNotification = false;
                    sosOn = false;
                    updateLightService(1);
                    lightIcon.setImageResource(R.mipmap.v);
                    panelParams.topMargin = 0;
                    sosPanelLayout.setLayoutParams(panelParams);
                }
            }
        }, 300);

        if (resumeCount >= 2) {
            resumeCount = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets pauseState and stops the endless icon and rate-star animations while the screen
        // is hidden.
        paused = true;
        pauseState = 0;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (rateStarsView != null) {
            rateStarsView.cancelAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces getIntent(); openedFromNotification is read in onCreate alone, so a new
        // intent's "isNotifiToMain" extra has no effect.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote config is parsed once here. If parsing fails partway, the flags not yet read keep
        // their default of 0; text that is not JSON leaves the config empty.
        String extraData = AndroidSdk.getExtraData();
        // The "exit_full" ad is requested early so that onBackPressed can show it at once if
        // "show_exit_full" is 1.
        AndroidSdk.loadFullAd("exit_full", null);
        try {
            config = new JSONObject(extraData);
            exitFullFlag = config.getInt("exit_full");
            colorFullFlag = config.getInt("color_full");
            configVersion = config.getInt("version");
            sosHighSwitch = config.getInt("sos_high_switch");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        setContentView(R.layout.a1);
        initViews();
        bindListeners();
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        prefs = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        // The stored count is read before it is incremented, so the prompt is scheduled on the
        // 2nd, 3rd and 4th launches (stored 1 to 3) unless the user has already chosen rate or no
        // thanks.
        commentCount = prefs.getInt("isComment", 0);
        hasCommented = prefs.getBoolean("isHasComment", false);
        if (commentCount > 0 && commentCount <= 3 && !hasCommented) {
            // The first tick comes after 1 s and the dialog opens on the 9th tick, about 9 s after
            // launch.
            timerHandler.postDelayed(ratePromptRunnable, 1000);
            ratePending = 1;
        }
        commentCount = commentCount + 1;
        // commit writes synchronously, so the new count is on disk before the rest of onCreate
        // runs.
        prefs.edit().putInt("isComment", commentCount).commit();

        // When the "isAppUpdate" flag is set, the update dialog opens on every launch, because
        // this code never clears it.
        appUpdate = prefs.getBoolean("isAppUpdate", false);
        if (appUpdate) {
            showUpdateDialog();
        }

        lightReceiver = new LightStateReceiver();
        // The receiver only swaps the light icon; the panel position and lightOn are left
        // unchanged.
        IntentFilter filter = new IntentFilter("com.light.on.off");
        registerReceiver(lightReceiver, filter);

        // Read only here; onResume uses it to force the on state on the first resume.
        openedFromNotification = getIntent().getBooleanExtra("isNotifiToMain", false);
        Log.e("chfq", "==isOpenApp==" + openedFromNotification);

        // Plays the header animation once at half scale.
        noodlesView.setAnimation("noodles.json");
        noodlesView.setScale(0.5f);
        noodlesView.loop(false);
        noodlesView.playAnimation();
        startIconAnimation();

        // Loading starts after initViews, so nativeAdContainer is set when the listener's callback
        // arrives.
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Results arrive in nativeAdListener: a loaded view goes into nativeAdContainer, and a
        // failure falls back to a banner.
        AndroidSdk.loadNativeAd("main_native", R.layout.b9, nativeAdListener);
    }

    private void startIconAnimation() {

        // The icon moves in a small loop, 5 px right and 5 px up, and then returns to rest.
        ObjectAnimator tranX = ObjectAnimator.ofFloat(animatedIcon, "translationX", 0f, 5f, 0f);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(animatedIcon, "translationY", 0f, -5f, 0f);

        tranX.setRepeatCount(ObjectAnimator.INFINITE);
        tranY.setRepeatCount(ObjectAnimator.INFINITE);

        tranX.setInterpolator(new LinearInterpolator());
        tranY.setInterpolator(new AccelerateInterpolator());

        // Both children repeat forever, so the set never ends by itself; onPause cancels it and
        // onResume starts it again from the beginning.
        animatorSet = new AnimatorSet();
        animatorSet.play(tranY).with(tranX);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    private void initViews() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.ds);
        giftButton = (FrameLayout) findViewById(R.id.dz);

        lightOn = UpTabPhoneCallService.isLightOn;
        settingsLayout = (LinearLayout) findViewById(R.id.e3);
        sosButton = (ImageView) findViewById(R.id.dy);
        topLayout = (LinearLayout) findViewById(R.id.du);
        sosPanelLayout = (FrameLayout) findViewById(R.id.dv);
        noodlesView = (LottieAnimationView) findViewById(R.id.e0);
        lightIcon = (ImageView) findViewById(R.id.light);
        cleanerLayout = (FrameLayout) findViewById(R.id.e1);
        animatedIcon = (ImageView) findViewById(R.id.e2);
        giftAnimation = (LottieAnimationView) findViewById(R.id.e5);
        giftLayout = (FrameLayout) findViewById(R.id.e4);

        // WRAP_CONTENT with horizontal centring; only topMargin changes after this.
        panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panelParams.gravity = Gravity.CENTER_HORIZONTAL;

    }

    public void hideNativeAd() {
        // Hides the container only while paused, so the ad never disappears in front of the user.
        if (nativeAdContainer != null && paused) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        giftButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        sosButton.setOnClickListener(this);

        cleanerLayout.setOnClickListener(this);

        // Must run after initViews, because the listener reads topLayout and sosPanelLayout.
        setupPanelDrag();

    }

    private void setupPanelDrag() {
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the touch setup runs once,
                // after topLayout has been measured; the API 16 method name replaces the older
                // one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Applies the shared params, so later changes to topMargin take effect.
                sosPanelLayout.setLayoutParams(panelParams);
                sosPanelLayout.setOnTouchListener(new View.OnTouchListener() {

                    // These fields belong to the listener and persist between gestures; a tap with
                    // no move reuses the state from the previous drag, and the first one starts at
                    // 0 (off).
                    int startY;
                    int state = 0;
                    int newTop;
                    int newBottom;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Stops ancestor views from intercepting the vertical drag as a scroll.
                        sosPanelLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        Log.e("hhm", "ll_sos_fu.getMeasuredWidth() = " + topLayout.getMeasuredHeight());
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startY = (int) motionEvent.getRawY();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int endY = (int) motionEvent.getRawY();
                                // Movement is counted from the previous event rather than from the
                                // initial touch down, so each MOVE adds only the latest delta to
                                // the panel's current top.
                                int dy = endY - startY;
                                startY = endY;
                                //更新tab的坐标
                                newTop = view.getTop() + dy;
                                newBottom = view.getBottom() + dy;
                                // Clamps to the range 0 to topLayout height minus panel height;
                                // with 1000 px and 200 px, a newTop of -30 becomes 0 and 850
                                // becomes 800.
                                if (newTop < 0) {
                                    newTop = 0;
                                    newBottom = newTop + view.getHeight();
                                }
                                if (newTop >= topLayout.getHeight() - view.getHeight()) {

                                    newTop = topLayout.getHeight() - view.getHeight();
                                    newBottom = topLayout.getHeight();
                                }

                                // The switch-on zone is the top quarter of the panel's own height:
                                // a 200 px panel gives state 1 below 50 and state 0 above 50,
                                // while exactly 50 keeps the previous state.
                                if (newTop < view.getHeight() / 4) {
                                    state = 1;
                                } else if (newTop > view.getHeight() / 4) {
                                    state = 0;
                                }

                                panelParams.topMargin = newTop;
                                sosPanelLayout.setLayoutParams(panelParams);

                                break;

                            case MotionEvent.ACTION_UP:
                                // On release, state 0 snaps the panel to the bottom and switches
                                // off; state 1 leaves the panel where it was dropped and switches
                                // on.
                                switch (state) {
                                    case 0:
                                        panelParams.topMargin = topLayout.getHeight() - view.getHeight();
                                        sosPanelLayout.setLayoutParams(panelParams);
                                        updateLightService(0);
                                        lightIcon.setImageResource(R.mipmap.u);
                                        // A full-screen ad with the "close_flash" key is shown
                                        // each time the user drags the light off.
                                        showCloseFlashAd();
                                        return true;

                                    case 1:
                                        // The margin is not changed here, so the panel stays at
                                        // its last dragged position, somewhere within the top
                                        // zone.
                                        sosPanelLayout.setLayoutParams(panelParams);
                                        updateLightService(1);
                                        lightIcon.setImageResource(R.mipmap.v);

                                        return true;
                                }
                                break;
                        }
                        // Returns true for every event so the panel keeps receiving the MOVE and
                        // UP events of the gesture.
                        return true;

                    }
                });
            }
        });
    }

    private void showGiftFullAd() {
        AndroidSdk.showFullAd("gift_full");
    }

    private void showCloseFlashAd() {
        AndroidSdk.showFullAd("close_flash");
    }

    public void updateLightService(int lightIsOn) {
        // Switching off goes through setSosMode(-1), which also resets the SOS button and panel
        // and sends its own lightIsOn 0 intent, so the service gets two off intents in a row.
        if (lightIsOn == 0) {
            setSosMode(-1);
        }
        Intent lightIntent = new Intent(this, UpTabPhoneCallService.class);
        lightIntent.putExtra("lightIsOn", lightIsOn);
        startService(lightIntent);
    }

    private void setSosMode(int mode) {
        // The off path mirrors the UP state 0 branch of the drag handler: SOS icon reset, sosOn
        // cleared, panel parked at the bottom.
        if (mode == -1) {
            sosButton.setImageResource(R.mipmap.a5);
            Intent lightIntent = new Intent(this, UpTabPhoneCallService.class);
            lightIntent.putExtra("lightIsOn", 0);
            sosOn = false;
            startService(lightIntent);
            lightIcon.setImageResource(R.mipmap.u);
            // Uses the stored panelHeight rather than the live height, so this depends on onResume
            // having measured it.
            panelParams.topMargin = topLayout.getHeight() - panelHeight;
            Log.e("dfsfds", "===========" + (topLayout.getHeight() - panelHeight));
            sosPanelLayout.setLayoutParams(panelParams);
        } else {
            // Any mode other than -1 counts as on: the panel goes to the top and the mode is sent
            // as "sos_state" along with lightIsOn 1.
            sosState = mode;
            Log.e("dfsfds", "=====2======" + getResources().getDimensionPixelSize(R.dimen.vh));
            panelParams.topMargin = 0;
            sosPanelLayout.setLayoutParams(panelParams);
            lightIcon.setImageResource(R.mipmap.v);
            Intent lightIntent = new Intent(this, UpTabPhoneCallService.class);
            lightIntent.putExtra("lightIsOn", 1);
            lightIntent.putExtra("sos_state", sosState);
            startService(lightIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dy:
                // sosOn is set after setSosMode, because setSosMode(1) leaves the flag alone while
                // setSosMode(-1) already clears it.
                if (!sosOn) {
                    setSosMode(1);
                    sosOn = true;
                    sosButton.setImageResource(R.mipmap.a4);
                } else {
                    setSosMode(-1);
                    sosOn = false;
                    sosButton.setImageResource(R.mipmap.a5);
                }
                break;

            case R.id.dz:

                // The overlay and its looping animation show at once, while the ad loads behind
                // them.
                giftLayout.setVisibility(View.VISIBLE);
                giftAnimation.setAnimation("noodles.json");
                giftAnimation.setScale(0.8f);
                giftAnimation.loop(true);
                giftAnimation.playAnimation();

                // If the ad is closed first, the overlay hides 800 ms later and the 4 s fallback
                // is cancelled, so the ad is not shown a second time.
                AndroidSdk.loadFullAd("gift_full", new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (giftLayout != null) {
                                    giftLayout.setVisibility(View.GONE);
                                }
                                if (giftAnimation != null) {
                                    giftAnimation.cancelAnimation();
                                }
                            }
                        }, 800);
                        timerHandler.removeCallbacks(closeGiftRunnable);
                    }
                });
                // The fallback: if onAdClosed has not fired within 4 s, closeGiftRunnable shows
                // the ad itself.
                timerHandler.postDelayed(closeGiftRunnable, 4000);
                AdHelper.trackEvent("广告位_礼包", "点击礼包", "", 1);
                break;
            case R.id.e1:
                // If PromoteUtils.checkApp returns true for the package, its ACTION_PICK activity
                // is launched; otherwise StoreUtils.openUri opens the store listing.
                if (PromoteUtils.checkApp(this, "com.nortabex.cleaner.optimizer.speedcleaner")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_PICK).setPackage("com.nortabex.cleaner.optimizer.speedcleaner"));
                    } catch (Exception e) {
                        // Reached when startActivity throws, for example when no activity in that
                        // package handles ACTION_PICK; a promotion is then shown, built from the
                        // SDK's extra data.
                        PromoteUtils.showPromotion(MainActivity.this, AndroidSdk.getExtraData(), "com.nortabex.cleaner.optimizer.speedcleaner", null);
                    }
                } else {
                    StoreUtils.openUri(this, "https://play.google.com/store/apps/details?id=com.nortabex.cleaner.optimizer.speedcleaner", new Intent(Intent.ACTION_VIEW));
                }
                break;
            case R.id.e3:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showExitDialog() {
        // The custom view replaces the dialog's content after show(), so the Builder only supplies
        // the style and the window.
        View view = View.inflate(this, R.layout.aj, null);
        TextView exit = (TextView) view.findViewById(R.id.fw);
        TextView stay = (TextView) view.findViewById(R.id.fv);

        LinearLayout nativeAdContainer = (LinearLayout) view.findViewById(R.id.fx);
        View summaryBigAdView = AdHelper.getNativeAdView("exit_native", R.layout.b8);
        try {
            // The native ad is added only when the config key is 1 and the view is non-null; a
            // missing key throws JSONException and leaves the container as inflated.
            if (config.getInt("show_exit_native") == 1 && summaryBigAdView != null) {
                nativeAdContainer.addView(summaryBigAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before finish so the dialog window is closed while the activity is
                // finishing.
                dialog.dismiss();
                finish();
            }
        });
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Created and shown before the window is resized, because getWindow attributes are
        // adjusted on the live window.
        dialog = new AlertDialog.Builder(MainActivity.this, R.style.i9).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics needs API 17, hence the TargetApi annotation; it returns the full display
        // size, system bar areas included, and the window is stretched to it.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = metrics.widthPixels;
        wl.height = metrics.heightPixels;

        int uiOption;
        // KitKat and later get sticky immersive mode; older versions fall back to low-profile
        // bars, since immersive flags do not exist there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        } else {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }

        // Attributes are applied after the UI flags, and the content view is set last.
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setContentView(view);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Annotated again so EventBus registers this override as a subscriber; the handling itself
        // is in the superclass.
        super.onMessageEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.bv, null);
        TextView update = (TextView) view.findViewById(R.id.gq);
        TextView oneDay = (TextView) view.findViewById(R.id.gp);
        LinearLayout close = (LinearLayout) view.findViewById(R.id.hf);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdHelper.trackEvent("主界面", "选择更新", "", 1);
                dialog.dismiss();
                // Opens the store page for this app's own package name.
                StoreUtils.openStore(MainActivity.this, MainActivity.this.getPackageName());
            }
        });
        oneDay.setOnClickListener(new View.OnClickListener() {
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
        dialog = new AlertDialog.Builder(MainActivity.this, R.style.i9).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = metrics.widthPixels;
        wl.height = metrics.heightPixels;

        int uiOption;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        } else {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the gift overlay if it is showing; only a second press reaches the
        // exit dialog.
        if (giftLayout.getVisibility() == View.VISIBLE) {
            giftLayout.setVisibility(View.GONE);
            if (giftAnimation != null) {
                giftAnimation.cancelAnimation();
            }
        } else {
            showExitDialog();
            try {
                // The exit full-screen ad is shown on top of the exit dialog only when the config
                // key is 1; a missing key skips it.
                if (config.getInt("show_exit_full") == 1) {
                    AndroidSdk.showFullAd("exit_full");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    ClientNativeAd.NativeAdLoadListener nativeAdListener = new ClientNativeAd.NativeAdLoadListener() {
        @Override
        public void onNativeAdLoadSuccess(View adView) {
            Log.e("chfq", "====onNativeAdLoadSuccess====");
            // The null check covers a callback that arrives when the container or the ad view is
            // missing.
            if (nativeAdContainer != null && adView != null) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adView);
            }
        }

        @Override
        public void onNativeAdLoadFails() {
            // On failure, a banner is shown after 500 ms under the same "main_native" key;
            // onDestroy closes it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidSdk.track("主界面", "banner_展示", "", 1);
                    AndroidSdk.showBanner("main_native", 4);
                }
            }, 500);
        }
    };

    Runnable ratePromptRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts one tick per second; more than 8 ticks means the 9th run.
            fullTicks++;
            if (fullTicks > 8) {
                if (ratePending == 1) {
                    // ratePending is cleared even if showRateDialog returns early because the
                    // activity is paused, so a skipped prompt is not retried during this launch.
                    showRateDialog();
                    ratePending = 0;
                }
                fullTicks = 0;
                timerHandler.removeCallbacks(ratePromptRunnable);
                return;
            }
            timerHandler.postDelayed(ratePromptRunnable, 1000);
        }
    };

    Runnable nativeHideTicker = new Runnable() {
        @Override
        public void run() {
            // The native ad is hidden once the count passes 6, on the 7th one-second tick.
            nativeTicks++;
            if (nativeTicks > 6) {
                hideNativeAd();
                nativeTicks = 0;
                timerHandler.removeCallbacks(nativeHideTicker);
            }
            timerHandler.postDelayed(nativeHideTicker, 1000);
        }
    };

    // Shows the gift ad if it was not closed in time, then hides the gift overlay
    Runnable closeGiftRunnable = new Runnable() {
        @Override
        public void run() {
            showGiftFullAd();
            // The same 800 ms hide delay as the onAdClosed path, so the overlay disappears after
            // the ad has had time to appear.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (giftLayout != null) {
                        giftLayout.setVisibility(View.GONE);
                    }
                    if (giftAnimation != null) {
                        giftAnimation.cancelAnimation();
                    }
                }
            }, 800);
        }
    };

    public int resumeCount = 0;
    boolean adShown = false;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showRateDialog() {
        // Skips the dialog while paused, since showing it then could fail or appear over another
        // screen.
        if (paused) {
            return;
        }
        View view = View.inflate(this, R.layout.bp, null);
        TextView rate = (TextView) view.findViewById(R.id.hd);
        TextView noThanks = (TextView) view.findViewById(R.id.hc);
        ImageView close = (ImageView) view.findViewById(R.id.h9);
        rateStarsView = (LottieAnimationView) view.findViewById(R.id.ha);
        rateStarsView.setAnimation("rate_stars.json");
        rateStarsView.loop(true);
        rateStarsView.playAnimation();

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rate and no thanks both store "isHasComment", which stops future prompts; close
                // does not, so later launches up to the 4th can prompt again.
                prefs.edit().putBoolean("isHasComment", true).commit();
                AndroidSdk.rateUs();
                rateStarsView.cancelAnimation();
                dialog.dismiss();
            }
        });
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("isHasComment", true).commit();
                dialog.dismiss();
                rateStarsView.cancelAnimation();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses; the launch count alone still decides later prompts.
                dialog.dismiss();
                rateStarsView.cancelAnimation();
            }
        });

        dialog = new AlertDialog.Builder(MainActivity.this, R.style.i9).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = metrics.widthPixels;
        wl.height = metrics.heightPixels;

        int uiOption;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        } else {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setContentView(view);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the counters and flags so that a new instance of the activity starts clean.
        resumeCount = 0;
        adShowCount = 0;
        adShown = false;
        timerHandler.removeCallbacks(ratePromptRunnable);
        // Both receivers were registered in onCreate, so this depends on onCreate having
        // completed.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(lightReceiver);

        // Sends lightIsOn 0 so the light is switched off when this screen is destroyed.
        Intent lightIntent = new Intent(this, UpTabPhoneCallService.class);
        lightIntent.putExtra("lightIsOn", 0);
        startService(lightIntent);

        if (animatorSet != null) {
            animatorSet.cancel();
            // cancel stops the set at its current values, and end then jumps the animators to
            // their final values.
            animatorSet.end();
        }

        if (rateStarsView != null) {
            rateStarsView.cancelAnimation();
        }

        // Closes any banner shown by the native-ad failure path.
        AndroidSdk.closeBanner("main_native");
    }

    class LightStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isOn" extra counts as off.
            boolean stateOn = intent.getBooleanExtra("isOn", false);
            if (stateOn) {
                lightIcon.setImageResource(R.mipmap.v);

            } else {
                lightIcon.setImageResource(R.mipmap.u);
            }
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so this runs as soon as the receiver
            // is registered, with the latest battery values.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
                // truncates toward zero: 325 gives 32 and -15 gives -1. A missing extra gives 0.
                batteryTemperature = batteryTemperature / 10;

            }
        }
    }
}
