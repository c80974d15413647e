package com.nortabex.flashlight;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cyvovio.module.charge.saver.Util.PreferenceHelper;
import com.nortabex.ledflash.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nortabex.flashlight.MainActivityTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the settings screen fresh for each test and checks its rows by view id and by what they
 * store or start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Host host;
    private SettingActivity settings;
    private View screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        settings = host.startActivity(new Intent(host.app, SettingActivity.class));
        screen = settings.getWindow().getDecorView();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Host.idle(100);
    }

    private String nextActivity() {
        Intent next = shadowOf(host.app).getNextStartedActivity();
        // An explicit intent compares by class name; an implicit one compares as its action and
        // data joined by a space.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void togglesFlipTheirIconAndStoreTheirFlag() {
        // Each row pairs the clicked view with its icon view. Every flag starts true, so the first
        // click stores false and shows mipmap m, and the second restores true and shows mipmap n.
        String[] keys = {"isPowerControl", "lightIsOn", "isNotifiOpen"};
        int[][] rows = {{R.id.ei, R.id.ek}, {R.id.ef, R.id.eh}, {R.id.el, R.id.en}};
        for (int i = 0; i < keys.length; i++) {
            click(rows[i][0]);
            assertEquals(R.mipmap.m, icon(screen, rows[i][1]));
            assertFalse(host.prefs().getBoolean(keys[i], true));
            click(rows[i][0]);
            assertEquals(R.mipmap.n, icon(screen, rows[i][1]));
            assertTrue(host.prefs().getBoolean(keys[i], false));
        }
        // The charge-saver flags go through PreferenceHelper rather than host.prefs().
        String[] saverKeys = {"_ChargeSaver_", "_ChargeSaver2_"};
        int[][] saverRows = {{R.id.eo, R.id.ep}, {R.id.eq, R.id.er}};
        for (int i = 0; i < saverKeys.length; i++) {
            click(saverRows[i][0]);
            assertEquals(R.mipmap.m, icon(screen, saverRows[i][1]));
            assertEquals(false, PreferenceHelper.getValue(settings, saverKeys[i], true));
            click(saverRows[i][0]);
            assertEquals(R.mipmap.n, icon(screen, saverRows[i][1]));
            assertEquals(true, PreferenceHelper.getValue(settings, saverKeys[i], false));
        }
    }

    @Test
    public void notificationToggleShowsOrCancelsTheServiceNotification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service notification is already posted at start. The toggle cancels it and then
        // posts it again.
        assertEquals(1, shadowOf(manager).size());
        click(R.id.el);
        assertEquals(0, shadowOf(manager).size());
        click(R.id.el);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void rowsOpenCallFlashReminderAndRate() {
        click(R.id.eb);
        assertEquals(UpTabCallFlashSettingActivity.class.getName(), nextActivity());

        click(R.id.ed);
        Dialog access = ShadowDialog.getLatestDialog();
        // The dialog's gq button asks for listener settings with request code 110. A result while
        // the listener is not enabled starts nothing.
        access.findViewById(R.id.gq).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(110, request.requestCode);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS null", nextActivity());
        shadowOf(settings).receiveResult(request.intent, 0, null);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Listing this app's listener component as enabled makes the same result open the reminder
        // screen, and later taps skip the dialog.
        Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
                host.app.getPackageName() + "/com.nortabex.flashlight.upupupservice.MyPhoneAppsNotifiService");
        shadowOf(settings).receiveResult(request.intent, 0, null);
        assertEquals(UpTabNotifiReminderActivity.class.getName(), nextActivity());
        // Cleared so the null check sees only a dialog from the next click.
        ShadowDialog.reset();
        click(R.id.ed);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(UpTabNotifiReminderActivity.class.getName(), nextActivity());

        click(R.id.es);
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id="
                + host.app.getPackageName(), nextActivity());
    }

    @Test
    public void upgradeRowShowsTheUpdateDialogOrTheLatestVersionToast() {
        // With "isAppUpdate" unset there is only a toast; once it is set, a dialog appears whose
        // gq button opens the store listing.
        click(R.id.et);
        assertEquals(settings.getString(R.string.ao), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        host.prefs().edit().putBoolean("isAppUpdate", true).commit();
        click(R.id.et);
        ShadowDialog.getLatestDialog().findViewById(R.id.gq).performClick();
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id="
                + host.app.getPackageName(), nextActivity());
    }
}
