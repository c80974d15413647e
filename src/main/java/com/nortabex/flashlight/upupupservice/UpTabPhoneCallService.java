/*
 * Runs a background service that drives the camera flash as a torch, blinks it while the phone
 * rings, and keeps an ongoing notification in step with the torch state. Call-state changes from
 * the telephony listener become app broadcasts, and the inner receiver turns them into blinking.
 * The receiver also handles battery and notification broadcasts. Blinking is a self-reposting
 * runnable on one Handler whose delay comes from the pattern chosen by flashMode; one-second timer
 * runnables stop it later. The torch goes through the static setTorch, using camera2 above API 23
 * and the legacy Camera otherwise; the static isLightOn field tracks its state.
 */
package com.nortabex.flashlight.upupupservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nortabex.flashlight.event.LightStateEvent;
import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.utils.NotificationFactory;
import com.nortabex.ledflash.flashlight.R;

import org.greenrobot.eventbus.EventBus;

public class UpTabPhoneCallService extends Service {

    /**
     * Selects the delay table in blinkRunnable: 0 slow, 1 normal, 2 fast, 5 the 18-step ring
     * table; any other value makes blinkRunnable stop after one toggle.
     */
    private int flashMode;
    private Handler handler;

    public static boolean isLightOn;
    /**
     * lightState holds the lightIsOn start extra: -1 when absent, 1 to turn the torch on, 0 to
     * turn it off.
     */
    private int blinkCount, lightState;
    public boolean notifyEnabled;
    public Notification notification;
    public NotificationManager notificationManager;
    public RemoteViews notificationView;

    public static Camera camera;
    public static Camera.Parameters cameraParameters;
    public static String cameraId;
    public static CameraManager cameraManager;
    /**
     * Set on ringing or off-hook and cleared on the next idle state, so a hang-up broadcast goes
     * out only after a call.
     */
    private boolean isInCall;
    private CallStateListener callStateListener = new CallStateListener();
    private Context appContext;
    private SharedPreferences sharedPrefs;
    private String callType;
    private int lowPowerThreshold;
    private boolean isLowPower;
    private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        appContext = getApplicationContext();
        // Notification and call settings come from the same private preferences file that the
        // receiver later rereads, so settings changed elsewhere apply on the next broadcast.
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        notifyEnabled = prefs.getBoolean("isNotifiOpen", true);
        registerActionReceiver();
        if (notifyEnabled) {
            showNotification();
        }
        sharedPrefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        isLightOn = sharedPrefs.getBoolean("lightIsOn", true);
    }

    private boolean receiverRegistered = false;
    private ActionReceiver actionReceiver;
    /**
     * Delays in milliseconds, indexed by blinkCount modulo the table length; each four-entry table
     * gives equal on and off times.
     */
    private int[] slowPattern = new int[]{1000, 1000, 1000, 1000};
    private int[] normalPattern = new int[]{600, 600, 600, 600};
    private int[] fastPattern = new int[]{300, 300, 300, 300};
    private int[] ringPattern = new int[]{300, 300, 300, 300, 300, 900, 900, 300, 900, 300, 900, 900, 300, 300, 300, 300, 300, 2100};
    private String interval;
    private Intent lightIntent;

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Sent when the notification setting changes; the flag is reread, and the notification
            // is rebuilt or cancelled under the same id 1 used by every notify call.
            if (action.equals("com.close.notifi")) {
                notifyEnabled = prefs.getBoolean("isNotifiOpen", true);
                if (notifyEnabled) {
                    showNotification();
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1);
                    }
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                String powerValue = prefs.getString("power", "20");
                lowPowerThreshold = Integer.parseInt(powerValue);
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Converts the raw level to a percentage; for example level 45 on scale 100 gives
                // 45, which against the default threshold of 20 leaves isLowPower false, while 15
                // would set it true.
                int curBatteryValue = level * 100 / scale;
                AdHelper.logEvent("aa", "..电量为：" + curBatteryValue);

                // A threshold of 0 switches the low-power check off, so ringing always blinks
                // whatever the battery level.
                if (lowPowerThreshold != 0) {
                    if (curBatteryValue < lowPowerThreshold) {
                        isLowPower = true;
                    } else {
                        isLowPower = false;
                    }
                } else {
                    isLowPower = false;
                }
            } else if (action.equals("com.service.ring")) {
                if (camera == null) {
                    openCamera();
                }
                setTorch(true);
                flashMode = 1;
                updateBlinking();
                // Together with ringTimeoutRunnable this limits the ring flash to about two
                // seconds.
                handler.postDelayed(ringTimeoutRunnable, 1000);
            } else if (action.equals("com.call.shoudiantong")) {
                boolean isHangUp = intent.getBooleanExtra("isHangUp", false);
                Log.d("aa", "isHangUp=" + isHangUp);
                // A hang-up cancels the next blink toggle and turns the torch off; releaseCamera
                // affects only the legacy Camera path.
                if (isHangUp) {
                    handler.removeCallbacks(blinkRunnable);
                    setTorch(false);
                    releaseCamera();
                }
            } else if (action.equals("com.callsos.shoudiantong")) {
                boolean isRing = intent.getBooleanExtra("isRing", false);
                callType = prefs.getString("type", "Normal");
                interval = prefs.getString("time", "0");
                boolean isCallSwitch = prefs.getBoolean("isCallSwitch", true);

                Log.e("hhm", "isRing = " + isRing + ", isCallSwitch = " + isCallSwitch + ", !isLowPower" + !isLowPower);
                // Blinking starts only for a ringing call, with the call switch on and the battery
                // not below the threshold; an isRing false broadcast does nothing here.
                if (isRing && isCallSwitch && !isLowPower) {

                    if (camera == null) {
                        openCamera();
                    }
                    Log.e("hhm", "type = " + callType + ", time = " + interval);
                    if (callType.equals("Slow")) {
                        flashMode = 0;
                        updateBlinking();
                        // Interval "0" means no time limit, so the blinking runs until the call is
                        // answered or ends.
                        if (!interval.equals("0")) {
                            handler.postDelayed(timerRunnable, 1000);
                        }
                    } else if (callType.equals("Normal")) {
                        flashMode = 1;
                        updateBlinking();
                        if (!interval.equals("0")) {
                            handler.postDelayed(timerRunnable, 1000);
                        }
                    } else if (callType.equals("Fast")) {
                        Log.d("aa", callType);
                        flashMode = 2;
                        updateBlinking();
                        if (!interval.equals("0")) {
                            handler.postDelayed(timerRunnable, 1000);
                        }
                    }

                }
            }
        }
    }


    /**
     * blinkCount starts at 0, so the first run makes it 1 and turns the torch off; even counts
     * turn it on, and each toggle is also broadcast through lightIntent. That intent exists only
     * after onStartCommand has run, and any exception ends the cycle because nothing reposts it.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                blinkCount++;
                if (blinkCount % 2 == 0) {
                    setTorch(true);
                    lightIntent.putExtra("isOn", true);
                    sendBroadcast(lightIntent);
                } else {
                    setTorch(false);
                    lightIntent.putExtra("isOn", false);
                    sendBroadcast(lightIntent);
                }

                if (flashMode == 0) {
                    handler.postDelayed(this, slowPattern[blinkCount % 4]);
                } else if (flashMode == 1) {
                    handler.postDelayed(this, normalPattern[blinkCount % 4]);
                } else if (flashMode == 5) {
                    // The ring table has 18 entries, so blinkCount % 18 walks its full rhythm
                    // before repeating.
                    handler.postDelayed(this, ringPattern[blinkCount % 18]);
                } else if (flashMode == 2) {
                    handler.postDelayed(this, fastPattern[blinkCount % 4]);
                }
            } catch (Exception e) {
            }
        }
    };


    public void openCamera() {
        // SDK_INT above M means API 24 and later; there only the first camera id is stored and
        // camera stays null, while older versions open the legacy Camera and keep its parameters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
            }
        } else {

            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (Exception e) {
                Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns without action when the handle needed for the current API level is missing, so it is
     * safe to call before openCamera. On the legacy path the preview must run before
     * FLASH_MODE_TORCH is applied. isLightOn is set after the attempt, even when the camera2 call
     * throws.
     */
    public static void setTorch(boolean on) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (cameraId == null) {
                return;
            }
        } else {
            if (camera == null) {
                return;
            }
            if (cameraParameters == null) {
                cameraParameters = camera.getParameters();
            }
        }
        if (on) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("hhm", "打开了...");
                camera.startPreview();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
            isLightOn = true;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    //turn off flash
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
            isLightOn = false;
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lightIntent = new Intent("com.light.on.off");
        // Any value other than -1 opens the camera before the state is applied below.
        lightState = intent.getIntExtra("lightIsOn", -1);
        final int sosState = intent.getIntExtra("sos_state", -1);
        final boolean isNotifi = intent.getBooleanExtra("isNotifi", false);
        interval = prefs.getString("time", "0");
        Log.e("hhm", "灯光的...isOn = " + lightState);
        Log.e("hhm", "=====time = " + interval);
        if (handler == null) {
            handler = new Handler();
        }
        if (lightState != -1) {
            openCamera();
        }
        if (isNotifi) {
            // A tap from the notification inverts the current state: a lit torch yields 0 (turn
            // off), an unlit one 1 (turn on), and the result is also posted on EventBus.
            lightState = isLightOn ? 0 : 1;
            EventBus.getDefault().post(new LightStateEvent(lightState));
            if (camera == null) {
                openCamera();
            }
        }
        if (lightState == 1) {
            setTorch(true);
            // notificationView and notificationManager are created only in showNotification, so
            // these updates depend on the notification having been shown.
            if (notifyEnabled) {
                notificationView.setTextViewText(R.id.h6, getResources().getString(R.string.aq));
                notificationView.setTextViewText(R.id.h8, getResources().getString(R.string.a_));
                notificationView.setImageViewResource(R.id.h4, R.drawable.ad);
                notificationManager.notify(1, notification);
            }

        } else if (lightState == 0) {
            setTorch(false);
            handler.removeCallbacks(blinkRunnable);
            // Turning off also cancels any pending blink so the torch is not switched back on.
            releaseCamera();
            if (notifyEnabled) {
                notificationView.setTextViewText(R.id.h6, getResources().getString(R.string.ap));
                notificationView.setTextViewText(R.id.h8, getResources().getString(R.string.ay));
                notificationView.setImageViewResource(R.id.h4, R.drawable.a2);
                notificationManager.notify(1, notification);
            }

        }
        // An sos_state extra becomes flashMode directly, so it must be one of the pattern codes 0,
        // 1, 2 or 5 for blinking to continue.
        if (sosState != -1) {
            flashMode = sosState;
            updateBlinking();
        }
        return START_STICKY_COMPATIBILITY;
    }

    public void showNotification() {
        Log.e("chfq", "=通知栏=");
        notificationView = new RemoteViews(this.getPackageName(), R.layout.bn);
        // The texts and icon are chosen from isLightOn as it stands when this runs; later torch
        // changes update the view only through onStartCommand.
        if (isLightOn) {
            notificationView.setTextViewText(R.id.h6, getResources().getString(R.string.aq));
            notificationView.setTextViewText(R.id.h8, getResources().getString(R.string.a_));
            notificationView.setImageViewResource(R.id.h4, R.drawable.ad);
        } else {
            notificationView.setTextViewText(R.id.h6, getResources().getString(R.string.ap));
            notificationView.setTextViewText(R.id.h8, getResources().getString(R.string.ay));
            notificationView.setImageViewResource(R.id.h4, R.drawable.a2);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationFactory.buildNotification(this, notificationView, isLightOn);
        notification = builder.build();
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away; it is removed only by
        // cancel(1) in the receiver.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, notification);
        builder.setSmallIcon(R.mipmap.a8);
    }

    private void updateBlinking() {
        // On API 24 and later the blink loop restarts for every mode, including 5. On the legacy
        // path it runs only when a camera is open, and mode 5 is left to the ring handling. Both
        // paths then reapply the current isLightOn before the posted first toggle runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            handler.removeCallbacks(blinkRunnable);
            handler.post(blinkRunnable);
            Log.e("hhm", "Build.VERSION_CODES.M.....lightIsOn = " + isLightOn);
            if (isLightOn) {
                setTorch(true);
            } else {
                setTorch(false);
            }
        }
        Log.e("hhm", "mCameraDevices = " + camera);
        if (camera != null) {
            handler.removeCallbacks(blinkRunnable);
            if (flashMode != 5) {
                handler.post(blinkRunnable);
            }
            if (isLightOn) {
                setTorch(true);
            } else {
                setTorch(false);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("UpTabPhoneCallService", "服务关闭了...");
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Dropping all pending callbacks stops the blink, ring and timer runnables before the
        // torch is turned off and the camera released.
        handler.removeCallbacksAndMessages(null);
        setTorch(false);
        releaseCamera();
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver);
        }
    }


    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.close.notifi");
        filter.addAction("com.service.ring");
        filter.addAction("com.call.shoudiantong");
        filter.addAction("com.callsos.shoudiantong");
        // The flag lets onDestroy skip unregistering when no receiver was registered.
        receiverRegistered = true;
        registerReceiver(actionReceiver, filter);
    }

    private int ringTicks = 0;
    /**
     * The first run only counts to 1 and reposts; the second makes ringTicks 2, which exceeds 1,
     * so blinking stops, the torch goes off, and the counter resets for the next ring.
     */
    private Runnable ringTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ringTicks++;
            handler.postDelayed(ringTimeoutRunnable, 1000);
            if (ringTicks > 1) {
                handler.removeCallbacks(blinkRunnable);
                setTorch(false);
                ringTicks = 0;
                handler.removeCallbacks(ringTimeoutRunnable);
            }
        }
    };

    private int timerTicks = 0;
    /**
     * Counts seconds after blinking starts; with interval "5" the sixth run sees 6 > 5, stops
     * blinking, turns the torch off and resets. interval must hold a number, as Integer.parseInt
     * throws otherwise.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerTicks++;
            handler.postDelayed(timerRunnable, 1000);

            int setTime = Integer.parseInt(interval);
            Log.d("hhm", "=========" + timerTicks);
            if (timerTicks > setTime) {
                handler.removeCallbacks(blinkRunnable);
                setTorch(false);
                timerTicks = 0;
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing is passed on as a broadcast rather than handled here, so the receiver checks
            // the settings and battery before any blinking starts.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                isInCall = true;
                Intent intent = new Intent();
                intent.setAction("com.callsos.shoudiantong");
                intent.putExtra("isRing", true);
                appContext.sendBroadcast(intent);
            } else if (state == TelephonyManager.CALL_STATE_IDLE) { // 闲置
                if (isInCall) {
                    Intent intent = new Intent("com.call.shoudiantong");
                    intent.putExtra("isHangUp", true);
                    isInCall = false;
                    appContext.sendBroadcast(intent);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Answering the call stops the blinking and the torch and frees the legacy camera
                // right away; the isRing false broadcast that follows starts no new blinking.
                handler.removeCallbacks(blinkRunnable);
                setTorch(false);
                releaseCamera();
                isInCall = true;
                Intent intent = new Intent();
                intent.setAction("com.callsos.shoudiantong");
                intent.putExtra("isRing", false);
                appContext.sendBroadcast(intent);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
