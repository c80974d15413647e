package com.nortabex.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyvovio.module.charge.saver.Aview.CustomerTypefaceTextView;
import com.cyvovio.module.charge.saver.Aview.IndicatorView;
import com.cyvovio.module.charge.saver.R;
import com.cyvovio.module.charge.saver.Util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeSaverTest {

    @Test
    public void chargingNoticeShowsWhileChargingWithTheSaverOn() {
        // Building the Host runs the services started so far, so the battery receiver is listening
        // before the first broadcast.
        Host host = new Host();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Level 45 of scale 50 should read as 90%.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50);
        // The same intent is reused. Each putExtra overwrites the plugged value.
        host.app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Broadcasts are delivered on the main looper, so time must pass before checking.
        Host.idle(100);
        // 2 is the charging notice's id.
        Notification notice = shadowOf(manager).getNotification(2);
        // The title and icon are the values the app stored: app_name and mipmap q.
        assertEquals(host.app.getString(com.nortabex.ledflash.flashlight.R.string.app_name),
                shadowOf(notice).getContentTitle());
        assertEquals("90%", shadowOf(notice).getContentText());
        assertEquals(com.nortabex.ledflash.flashlight.R.mipmap.q, notice.getSmallIcon().getResId());

        // Plugged 0 means unplugged, which cancels the notice.
        host.app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Host.idle(100);
        assertNull(shadowOf(manager).getNotification(2));

        // With the saver off, a USB plug still shows no notice.
        PreferenceHelper.putValue(host.app, "_ChargeSaver_", false);
        host.app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Host.idle(100);
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void indicatorHasADotPerPageAndMarksTheSelectedOne() {
        Host host = new Host();
        // A radius of 4 gives dots 8 pixels wide.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.indicatorRadius, "4").build();
        IndicatorView indicator = new IndicatorView(host.app, attrs);
        ViewPager pager = new ViewPager(host.app);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        indicator.setViewPager(pager);
        // The dots are counted only after a draw.
        indicator.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(3, indicator.getChildCount());
        assertEquals(8, dot(indicator, 0).getWidth());

        // Unselected dots share one bitmap instance. The selected dot, page 2, has its own.
        pager.setCurrentItem(2);
        assertSame(dot(indicator, 0), dot(indicator, 1));
        assertNotSame(dot(indicator, 0), dot(indicator, 2));
    }

    private static Bitmap dot(IndicatorView indicator, int index) {
        return ((BitmapDrawable) ((ImageView) indicator.getChildAt(index)).getDrawable()).getBitmap();
    }

    @Test
    public void typefaceTextViewLoadsTheAssetItNames() {
        Host host = new Host();
        // Robolectric's legacy graphics only record which asset a typeface comes from; any asset will do.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "noodles.json").build();
        CustomerTypefaceTextView text = new CustomerTypefaceTextView(host.app, attrs);
        ShadowLegacyTypeface typeface = Shadow.extract(text.getTypeface());
        // Robolectric records the asset name as the family name.
        assertEquals("noodles.json", typeface.getFontDescription().getFamilyName());

        CustomerTypefaceTextView plain = new CustomerTypefaceTextView(host.app);
        // A view built without attributes can still load an asset by name.
        plain.setTypeface("rate_stars.json");
        typeface = Shadow.extract(plain.getTypeface());
        assertEquals("rate_stars.json", typeface.getFontDescription().getFamilyName());
    }
}
