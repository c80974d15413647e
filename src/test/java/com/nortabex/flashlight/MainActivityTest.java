package com.nortabex.flashlight;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.nortabex.ledflash.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets a fresh Host with the torch off.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    private MainActivity open(Intent intent) throws Exception {
        MainActivity main = host.startActivity(intent);
        // After 600 ms of posted UI work, services started during that time are run too.
        idle(600);
        host.runServices();
        return main;
    }

    private MainActivity open() throws Exception {
        return open(new Intent(host.app, MainActivity.class));
    }

    static void idle(long millis) {
        Host.idle(millis);
    }

    static int icon(View activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int topMargin(MainActivity main) {
        // The panel's position is its top margin: 0 means at the top (light on), the largest
        // margin means at the bottom (off).
        return ((LinearLayout.LayoutParams) main.findViewById(R.id.dv).getLayoutParams()).topMargin;
    }

    private int lastLight() {
        // -1 means the last start carried no light value.
        return host.lastServiceIntent(UpTabPhoneCallService.class).getIntExtra("lightIsOn", -1);
    }

    /** Drags the light panel by dy pixels and lets it go. */
    private static void drag(MainActivity main, int dy) {
        View panel = main.findViewById(R.id.dv);
        long t = SystemClock.uptimeMillis();
        // The panel only moves by dy, the difference between the down and up positions.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 500 + dy, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 500 + dy, 0));
        idle(100);
    }

    @Test
    public void panelFollowsTheServiceLightOnResume() throws Exception {
        // MainActivity reads this static on resume to place the panel and set the torch.
        UpTabPhoneCallService.isLightOn = true;
        MainActivity on = open();
        assertEquals(0, topMargin(on));
        assertEquals(R.mipmap.v, icon(on.getWindow().getDecorView(), R.id.light));
        assertTrue(host.torchOn());

        UpTabPhoneCallService.isLightOn = false;
        on.finish();
        MainActivity off = open();
        View panel = off.findViewById(R.id.dv);
        // When off, the panel rests at the bottom of du: du's height minus the panel's height.
        assertEquals(off.findViewById(R.id.du).getHeight() - panel.getHeight(), topMargin(off));
        assertEquals(R.mipmap.u, icon(off.getWindow().getDecorView(), R.id.light));
        assertFalse(host.torchOn());
    }

    @Test
    public void openedFromTheNotificationTheLightGoesOn() throws Exception {
        UpTabPhoneCallService.isLightOn = false;
        // Opening from the notification turns the light on even when the service has it off.
        MainActivity main = open(new Intent(host.app, MainActivity.class).putExtra("isNotifiToMain", true));
        assertEquals(0, topMargin(main));
        assertEquals(1, lastLight());
        assertTrue(host.torchOn());
    }

    @Test
    public void draggingPastAQuarterOfThePanelSwitchesTheLight() throws Exception {
        UpTabPhoneCallService.isLightOn = false;
        MainActivity main = open();
        View panel = main.findViewById(R.id.dv);
        int bottom = topMargin(main);
        int quarter = panel.getHeight() / 4;

        // The rule is to end within a quarter of the panel height from the top. With a 400-pixel
        // panel and a 600-pixel bottom, ending at 101 snaps back and stays off, while ending at 99
        // turns the light on.
        drag(main, quarter + 1 - bottom);
        assertEquals(0, lastLight());
        assertEquals(bottom, topMargin(main));

        drag(main, quarter - 1 - bottom);
        assertEquals(1, lastLight());
        assertEquals(R.mipmap.v, icon(main.getWindow().getDecorView(), R.id.light));
        assertTrue(host.torchOn());

        // From the top, dragging the full bottom distance switches the light off.
        drag(main, bottom);
        assertEquals(0, lastLight());
        assertEquals(R.mipmap.u, icon(main.getWindow().getDecorView(), R.id.light));
        assertFalse(host.torchOn());

        // The panel follows the finger over several moves, laid out between them.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 490, 0));
        // Layout runs between the moves, yet the margin follows the total finger travel: 500 to
        // 480 gives bottom - 20.
        idle(100);
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 480, 0));
        assertEquals(bottom - 20, topMargin(main));
    }

    @Test
    public void lightIconFollowsTheServiceBroadcast() throws Exception {
        UpTabPhoneCallService.isLightOn = true;
        MainActivity main = open();
        // The "com.light.on.off" broadcast with isOn drives only the icon.
        main.sendBroadcast(new Intent("com.light.on.off").putExtra("isOn", false));
        idle(100);
        assertEquals(R.mipmap.u, icon(main.getWindow().getDecorView(), R.id.light));
        main.sendBroadcast(new Intent("com.light.on.off").putExtra("isOn", true));
        idle(100);
        assertEquals(R.mipmap.v, icon(main.getWindow().getDecorView(), R.id.light));
    }

    @Test
    public void sosTapBlinksAndTheNextTapSwitchesOff() throws Exception {
        MainActivity main = open();
        // dy starts SOS: the service gets lightIsOn 1 with sos_state 1.
        main.findViewById(R.id.dy).performClick();
        Intent sos = host.lastServiceIntent(UpTabPhoneCallService.class);
        assertEquals(1, sos.getIntExtra("lightIsOn", -1));
        assertEquals(1, sos.getIntExtra("sos_state", -1));
        assertEquals(R.mipmap.a4, icon(main.getWindow().getDecorView(), R.id.dy));

        // A second tap ends SOS by sending lightIsOn 0.
        main.findViewById(R.id.dy).performClick();
        assertEquals(0, lastLight());
        assertEquals(R.mipmap.a5, icon(main.getWindow().getDecorView(), R.id.dy));
    }

    @Test
    public void giftOverlayGoesAfterItsTimeAndBackClosesItFirst() throws Exception {
        MainActivity main = open();
        View overlay = main.findViewById(R.id.e4);
        main.findViewById(R.id.dz).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay goes between 4700 and 4800 ms after it opens.
        idle(4700);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(100);
        assertEquals(View.GONE, overlay.getVisibility());

        main.findViewById(R.id.dz).performClick();
        // Back closes the overlay first and does not show the exit dialog.
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cleanerOpensItsStorePageOrStartsIt() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.e1).performClick();
        // When the cleaner is not installed, the web store page opens. Once installed, the cleaner
        // itself is launched by package.
        assertEquals("https://play.google.com/store/apps/details?id=com.nortabex.cleaner.optimizer.speedcleaner",
                shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo cleaner = new PackageInfo();
        cleaner.packageName = "com.nortabex.cleaner.optimizer.speedcleaner";
        shadowOf(host.app.getPackageManager()).installPackage(cleaner);
        main.findViewById(R.id.e1).performClick();
        assertEquals(cleaner.packageName, shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity main = open();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fv dismisses the dialog and stays. fw finishes the activity.
        dialog.findViewById(R.id.fv).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.fw).performClick();
        assertTrue(main.isFinishing());

        // A config that is not JSON still gets the exit dialog.
        System.setProperty("androidsdk.extra", "not json");
        MainActivity unconfigured = open();
        System.clearProperty("androidsdk.extra");
        unconfigured.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePromptComesOnTheSecondToFourthLaunchUntilAnswered() throws Exception {
        // With a stored 0 or 4, no prompt comes within 10 s.
        for (int stored : new int[]{0, 4}) {
            host.prefs().edit().putInt("isComment", stored).commit();
            open().finish();
            idle(10000);
            assertNull(ShadowDialog.getLatestDialog());
        }
        host.prefs().edit().putInt("isComment", 1).commit();
        open();
        // A stored 1 prompts between 8 and 10 s after opening.
        idle(8000);
        assertNull(ShadowDialog.getLatestDialog());
        idle(2000);
        Dialog rate = ShadowDialog.getLatestDialog();
        // h9 closes the prompt without recording an answer.
        rate.findViewById(R.id.h9).performClick();
        assertFalse(host.prefs().contains("isHasComment"));

        // Both hc and hd record the answer. Between them they start exactly one activity, the
        // market page.
        for (int answer : new int[]{R.id.hc, R.id.hd}) {
            host.prefs().edit().putInt("isComment", 3).remove("isHasComment").commit();
            open();
            idle(10000);
            ShadowDialog.getLatestDialog().findViewById(answer).performClick();
            assertTrue(host.prefs().getBoolean("isHasComment", false));
        }
        assertEquals("market://details?id=" + host.app.getPackageName(),
                shadowOf(host.app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // isHasComment is still true from the loop, so even a stored 2 gives no prompt. The reset
        // drops earlier dialogs.
        host.prefs().edit().putInt("isComment", 2).commit();
        ShadowDialog.reset();
        open();
        idle(10000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDialogOpensTheStoreListing() throws Exception {
        // With isAppUpdate set, the update dialog shows on open. gq opens the web listing, and gp
        // or hf close it.
        host.prefs().edit().putBoolean("isAppUpdate", true).commit();
        MainActivity main = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.gq).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + host.app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        for (int close : new int[]{R.id.gp, R.id.hf}) {
            open();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(close).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
