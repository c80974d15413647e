package com.nortabex.flashlight;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortabex.ledflash.flashlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.nortabex.flashlight.MainActivityTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallFlashSettingActivityTest {

    @After
    public void clearConfig() {
        // Tests set this system property for the whole JVM. Clearing it keeps one test's config
        // out of the next.
        System.clearProperty("androidsdk.extra");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pickersSwitchesAndLabelsFollowTheStoredSettings() throws Exception {
        Host host = new Host();
        // commit writes synchronously, so the activity reads these values when it starts.
        host.prefs().edit().putString("time", "10").putString("type", "Slow").putString("power", "0")
                .putBoolean("isCallSwitch", false).commit();
        UpTabCallFlashSettingActivity activity =
                host.startActivity(new Intent(host.app, UpTabCallFlashSettingActivity.class));
        View screen = activity.getWindow().getDecorView();
        // A stored time of "10" is shown with an "s" suffix.
        assertEquals("10s", text(screen, R.id.cp));
        assertEquals("Slow", text(screen, R.id.d1));
        // Power "0" and a switch that is off both show mipmap m.
        assertEquals(R.mipmap.m, icon(screen, R.id.dd));
        assertEquals(R.mipmap.m, icon(screen, R.id.cm));

        // co opens the time picker. The option currently chosen carries mipmap ac.
        screen.findViewById(R.id.co).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(R.mipmap.ac, icon(picker, R.id.cv));
        // Picking an option stores it and relabels the screen while the picker stays open. The ac
        // mark moves to the chosen row and the old row gets ae.
        picker.findViewById(R.id.cr).performClick();
        assertEquals("5", host.prefs().getString("time", null));
        assertEquals("5s", text(screen, R.id.cp));
        assertEquals(R.mipmap.ac, icon(picker, R.id.cs));
        assertEquals(R.mipmap.ae, icon(picker, R.id.cv));
        assertEquals(activity.getColor(R.color.i), ((TextView) picker.findViewById(R.id.ct)).getCurrentTextColor());
        // Time "0" is labelled with string aj, not "0s".
        picker.findViewById(R.id.cx).performClick();
        assertEquals("0", host.prefs().getString("time", null));
        assertEquals(activity.getString(R.string.aj), text(screen, R.id.cp));

        // The type picker reuses the same row ids: here cx stores "Fast" and cu stores "Normal".
        screen.findViewById(R.id.d0).performClick();
        picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(R.mipmap.ac, icon(picker, R.id.cs));
        picker.findViewById(R.id.cx).performClick();
        assertEquals("Fast", host.prefs().getString("type", null));
        assertEquals("Fast", text(screen, R.id.d1));
        picker.findViewById(R.id.cu).performClick();
        assertEquals("Normal", host.prefs().getString("type", null));
        assertEquals(R.mipmap.ac, icon(picker, R.id.cv));

        // db sets power to "20" and swaps the dd icon to n.
        screen.findViewById(R.id.db).performClick();
        assertEquals("20", host.prefs().getString("power", null));
        assertEquals(R.mipmap.n, icon(screen, R.id.dd));
        // cm flips isCallSwitch from false to true.
        screen.findViewById(R.id.cm).performClick();
        assertEquals(true, host.prefs().getBoolean("isCallSwitch", false));
        assertEquals(R.mipmap.n, icon(screen, R.id.cm));
    }

    @Test
    public void crossPromotionRowsComeFromTheConfig() throws Exception {
        // The config has two soft rows followed by one hard row. A row's action is used only when
        // its package is installed.
        System.setProperty("androidsdk.extra", "{\"cross_notice_soft\":["
                + "{\"title\":\"Boost\",\"icon\":\"\",\"package\":\"com.example.boost\",\"action\":\"com.example.BOOST\"},"
                + "{\"title\":\"Junk\",\"icon\":\"\",\"package\":\"com.example.junk\",\"action\":\"com.myboost.junk.BoostRubbishActivity\"}],"
                + "\"cross_notice_hard\":[{\"title\":\"Games\",\"icon\":\"\",\"package\":\"com.example.games\"}]}");
        Host host = new Host();
        PackageInfo boost = new PackageInfo();
        boost.packageName = "com.example.boost";
        UpTabCallFlashSettingActivity activity =
                host.startActivity(new Intent(host.app, UpTabCallFlashSettingActivity.class));
        ViewGroup rows = activity.findViewById(R.id.cross_list_layout);
        // Soft rows come first, then hard rows, in config order.
        assertEquals(3, rows.getChildCount());
        assertEquals("Boost", text(rows.getChildAt(0), R.id.fl));
        assertEquals("Games", text(rows.getChildAt(2), R.id.fl));

        // While the package is not installed, a tap opens its market page.
        rows.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.boost", shadowOf(host.app).getNextStartedActivity().getDataString());
        shadowOf(host.app.getPackageManager()).installPackage(boost);
        // Once the package is installed, a tap starts the row's action instead.
        rows.getChildAt(0).performClick();
        assertEquals("com.example.BOOST", shadowOf(host.app).getNextStartedActivity().getAction());
        // The Junk row, whose package is not installed, starts nothing.
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        rows.getChildAt(2).performClick();
        assertEquals("market://details?id=com.example.games", shadowOf(host.app).getNextStartedActivity().getDataString());

        // With no lists in the config, a new activity builds no rows. Rows are built only when the
        // activity starts.
        System.setProperty("androidsdk.extra", "{}");
        UpTabCallFlashSettingActivity empty =
                host.startActivity(new Intent(host.app, UpTabCallFlashSettingActivity.class));
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.cross_list_layout)).getChildCount());
    }
}
