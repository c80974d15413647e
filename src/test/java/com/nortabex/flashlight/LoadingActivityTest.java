package com.nortabex.flashlight;

import android.content.Intent;

import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void startsTheServiceWithTheSavedLightThenOpensMainAfterThreeSeconds() throws Exception {
        Host host = new Host();
        host.prefs().edit().putBoolean("lightIsOn", false).commit();
        ShadowApplication app = shadowOf(host.app);
        LoadingActivity splash = host.startActivity(
                host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));

        assertEquals(0, host.lastServiceIntent(UpTabPhoneCallService.class).getIntExtra("lightIsOn", -1));

        Host.idle(2900);
        assertNull(app.getNextStartedActivity());
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensMainAtOnceAndOnlyOnce() throws Exception {
        Host host = new Host();
        ShadowApplication app = shadowOf(host.app);
        LoadingActivity splash = host.startActivity(new Intent(host.app, LoadingActivity.class));
        assertEquals(1, host.lastServiceIntent(UpTabPhoneCallService.class).getIntExtra("lightIsOn", -1));

        splash.findViewById(com.nortabex.ledflash.flashlight.R.id.dp).performClick();
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        Host.idle(4000);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashCancelsTheDelayedJump() {
        Host host = new Host();
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
        Host.idle(4000);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
