package com.nortabex.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;

import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortabex.flashlight.model.AppInfo;
import com.nortabex.flashlight.myupupupreceiver.MyBroadcastReceiver;
import com.nortabex.flashlight.upupupservice.MyPhoneAppsNotifiService;
import com.nortabex.flashlight.utils.NotificationDao;
import com.nortabex.ledflash.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the call-flash service through Robolectric's shadow telephony, battery and notification
 * managers, and judges the torch by counting its on/off changes over idled time.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallServiceTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    /**
     * The 100 ms idle lets the service react to the new state before the caller asserts anything.
     */
    private void callState(int state) {
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(state);
        Host.idle(100);
    }

    private void battery(int level) {
        // Sticky, so a receiver registered later still reads the level; a scale of 100 makes the
        // level a percentage, so 19 means 19%.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Host.idle(100);
    }

    /** Hands the call service a command, as the app's screens and notification do. */
    private void command(Intent extras) {
        host.app.startService(extras.setClass(host.app, UpTabPhoneCallService.class));
        host.runServices();
    }

    /** How often the torch switched during the given time. */
    private int switches(long millis) {
        int switches = 0;
        boolean on = host.torchOn();
        for (long t = 0; t < millis; t += 10) {
            Host.idle(10);
            if (host.torchOn() != on) {
                on = !on;
                switches++;
            }
        }
        return switches;
    }

    @Test
    public void incomingCallBlinksInTheStoredModeForTheStoredTime() {
        // "Fast" for "5" seconds gives 16 changes in the first 4.9 s. By 6.4 s the torch must be
        // off and stay off.
        host.prefs().edit().putString("type", "Fast").putString("time", "5").commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(16, switches(4900));
        Host.idle(1500);
        assertFalse(host.torchOn());
        assertEquals(0, switches(2000));
    }

    @Test
    public void blinkModesAndUntilHangUp() {
        String[] modes = {"Slow", "Normal", "Fast"};
        // Expected changes per 3 s for each mode. A time of "0" keeps blinking until the call
        // leaves ringing.
        int[] perThreeSeconds = {3, 5, 10};
        for (int i = 0; i < modes.length; i++) {
            host.prefs().edit().putString("type", modes[i]).putString("time", "0").commit();
            callState(TelephonyManager.CALL_STATE_RINGING);
            assertEquals(modes[i], perThreeSeconds[i], switches(3000));
            callState(TelephonyManager.CALL_STATE_IDLE);
            assertFalse(host.torchOn());
            // No change over 2 s after IDLE shows the blinking stopped, rather than just pausing
            // in an off phase.
            assertEquals(0, switches(2000));
        }
    }

    @Test
    public void answeringStopsTheFlash() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(switches(1500) > 0);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(host.torchOn());
        assertEquals(0, switches(3000));
    }

    @Test
    public void noFlashWithTheCallSwitchOffOrALowBattery() {
        // Three gates are checked. The call switch off gives no flash. A battery at 19% blocks the
        // flash while 20% allows it. A "power" of "0" lets it flash even at 5%.
        host.prefs().edit().putBoolean("isCallSwitch", false).commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, switches(2000));
        // Each case ends in IDLE, so the next RINGING starts a new call.
        callState(TelephonyManager.CALL_STATE_IDLE);

        host.prefs().edit().putBoolean("isCallSwitch", true).commit();
        battery(19);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, switches(2000));
        callState(TelephonyManager.CALL_STATE_IDLE);

        battery(20);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(switches(2000) > 0);
        callState(TelephonyManager.CALL_STATE_IDLE);

        host.prefs().edit().putString("power", "0").commit();
        battery(5);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(switches(2000) > 0);
    }

    @Test
    public void legacyCameraIsOpenedForTheNotificationTapAndReleasedAfterACall() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 makes the service take the android.hardware.Camera path. SDK_INT and the static
        // camera are shared by later tests, so both are reset in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // With the light off the service holds no camera; only the "isNotifi" command opens it
            // in torch mode.
            command(new Intent().putExtra("lightIsOn", 0));
            assertNull(UpTabPhoneCallService.camera);
            command(new Intent().putExtra("isNotifi", true));
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, UpTabPhoneCallService.camera.getParameters().getFlashMode());

            command(new Intent().putExtra("lightIsOn", 0));
            // Ringing keeps the camera open, and IDLE releases it and clears the static.
            callState(TelephonyManager.CALL_STATE_RINGING);
            assertNotNull(UpTabPhoneCallService.camera);
            callState(TelephonyManager.CALL_STATE_IDLE);
            assertNull(UpTabPhoneCallService.camera);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            UpTabPhoneCallService.camera = null;
        }
    }

    @Test
    public void manifestCallReceiverTurnsRingingIntoTheFlashBroadcast() {
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The state is set before the broadcast, so the receiver reads ringing when it runs.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(host.app).clearBroadcastIntents();
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.idle(100);
        // Index 0 is the phone-state broadcast sent above after the clear, so index 1 is the one
        // the receiver sent.
        Intent flash = shadowOf(host.app).getBroadcastIntents().get(1);
        assertEquals("com.callsos.shoudiantong", flash.getAction());
        assertTrue(flash.getBooleanExtra("isRing", false));

        // A later phone-state broadcast adds no second listener that would report the call again.
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.idle(100);
        // The whole broadcast history is counted, so a second report from a duplicate listener
        // would show up as 2.
        int rings = 0;
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            rings += "com.callsos.shoudiantong".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, rings);
    }

    @Test
    public void notificationOfAChosenAppFlashesTheLightForAboutTwoSeconds() {
        AppInfo chat = new AppInfo();
        chat.setAppName("Chat");
        chat.setPackageName("com.example.chat");
        // Only packages stored through NotificationDao may flash, and only while "isReminder" is
        // on.
        new NotificationDao(host.app).insert(chat);
        MyPhoneAppsNotifiService listener = Robolectric.buildService(MyPhoneAppsNotifiService.class).create().get();
        listener.onNotificationPosted(posted("com.example.other"));
        assertEquals(0, switches(2000));
        host.app.getSharedPreferences("reminder", 0).edit().putBoolean("isReminder", false).commit();
        listener.onNotificationPosted(posted("com.example.chat"));
        assertEquals(0, switches(2000));

        host.app.getSharedPreferences("reminder", 0).edit().putBoolean("isReminder", true).commit();
        listener.onNotificationPosted(posted("com.example.chat"));
        // Lit within 1.9 s and dark by 2.1 s, which gives the "about two seconds" of the test
        // name.
        assertTrue(switches(1900) > 0);
        Host.idle(200);
        assertFalse(host.torchOn());
        assertEquals(0, switches(2000));
    }

    private static StatusBarNotification posted(String pkg) {
        // The package serves as both package and op package. The id is 1, and the other fields are
        // empty or zero.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }

    /** The ongoing notification as the status bar would show it. */
    private View ongoing() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the ongoing notification. Its content view is inflated fresh on each call, so
        // each call reflects the latest post.
        return shadowOf(manager).getNotification(1).contentView.apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void commandsSwitchTheTorchAndTheOngoingNotification() throws Exception {
        command(new Intent().putExtra("lightIsOn", 1));
        assertTrue(host.torchOn());
        assertEquals(host.app.getString(R.string.aq), ((TextView) ongoing().findViewById(R.id.h6)).getText());
        assertEquals(R.drawable.ad, MainActivityTest.icon(ongoing(), R.id.h4));

        command(new Intent().putExtra("lightIsOn", 0));
        assertFalse(host.torchOn());
        assertEquals(host.app.getString(R.string.ap), ((TextView) ongoing().findViewById(R.id.h6)).getText());
        assertEquals(R.drawable.a2, MainActivityTest.icon(ongoing(), R.id.h4));

        // An explicit broadcast to MyBroadcastReceiver, which must hand both extras on unchanged
        // to the call service.
        host.app.sendBroadcast(new Intent(host.app, MyBroadcastReceiver.class).putExtra("lightIsOn", 1).putExtra("sos_state", 2));
        Host.idle(100);
        Intent handedOn = host.lastServiceIntent(UpTabPhoneCallService.class);
        assertEquals(1, handedOn.getIntExtra("lightIsOn", -1));
        assertEquals(2, handedOn.getIntExtra("sos_state", -1));
        // After 150 ms to settle, sos_state 2 gives 4 changes in 1.2 s.
        Host.idle(150);
        assertEquals(4, switches(1200));

        ongoing().findViewById(R.id.notification_open).performClick();
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isNotifiToMain", false));
    }
}
