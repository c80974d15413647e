package com.nortabex.flashlight;

import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvovio.module.charge.saver.Util.PreferenceHelper;
import com.cyvovio.module.charge.saver.service.BatteryService;
import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;
import com.upupupk.kpa.PersistService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the application's start-up work and how it reads the remote config from the stub's
 * "androidsdk.extra" property.
 */
@RunWith(RobolectricTestRunner.class)
public class UpTabAppTest {

    @After
    public void clearConfig() {
        // A JVM-wide property, so it is cleared to keep one test's config out of the next.
        System.clearProperty("androidsdk.extra");
    }

    @Test
    public void startsTheServicesAndHandsTheChargeSaverItsTitleAndIcon() {
        UpTabApp app = (UpTabApp) RuntimeEnvironment.getApplication();
        assertSame(app, UpTabApp.getInstance());
        Set<String> started = new HashSet<>();
        // Drains every started service, since the order of the starts is not fixed here.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(UpTabPhoneCallService.class.getName()));
        assertTrue(started.contains(PersistService.class.getName()));
        assertTrue(started.contains(BatteryService.class.getName()));
        assertEquals(app.getString(com.support.our.R.string.app_name),
                PreferenceHelper.getValue(app, "_charge_saver_title_", null));
        assertEquals(com.nortabex.ledflash.flashlight.R.mipmap.q,
                PreferenceHelper.getValue(app, "_charge_saver_icon_", null));
    }

    @Test
    public void remoteConfigSetsTheUpdateAndNotificationFlags() {
        UpTabApp app = (UpTabApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("call_sos_setting", 0);
        // Version code 1 is the baseline. Config version 2 sets "isAppUpdate" and version 1 clears
        // it, while show_notification 1 or 0 sets or clears "isNotifiOpen". "{}" leaves both flags
        // as they were.
        assertEquals(1, app.getVersionCode());

        System.setProperty("androidsdk.extra", "{\"version\":2,\"show_notification\":1}");
        // onCreate is called again so the application rereads the changed config.
        app.onCreate();
        assertTrue(prefs.getBoolean("isAppUpdate", false));
        assertTrue(prefs.getBoolean("isNotifiOpen", false));

        System.setProperty("androidsdk.extra", "{}");
        app.onCreate();
        assertTrue(prefs.getBoolean("isAppUpdate", false));
        assertTrue(prefs.getBoolean("isNotifiOpen", false));

        System.setProperty("androidsdk.extra", "{\"version\":1,\"show_notification\":0}");
        app.onCreate();
        assertFalse(prefs.getBoolean("isAppUpdate", true));
        assertFalse(prefs.getBoolean("isNotifiOpen", true));
    }
}
