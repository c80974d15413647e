package com.nortabex.flashlight;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortabex.flashlight.model.AppInfo;
import com.nortabex.flashlight.utils.NotificationDao;
import com.nortabex.ledflash.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nortabex.flashlight.MainActivityTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs fake packages and checks how the reminder list groups them and stores the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class UpTabNotifiReminderActivityTest {

    /**
     * FLAG_SYSTEM alone keeps an app off the list, while adding FLAG_UPDATED_SYSTEM_APP lists it.
     */
    private static void install(Host host, String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    /**
     * Reads only attached child views, so rows scrolled out of view are not seen.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Group headers and app rows use different text views, so whichever exists is read.
            TextView text = row.findViewById(R.id.fz) != null ? row.findViewById(R.id.fz) : row.findViewById(R.id.g1);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    private static List<String> stored(Host host) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : new NotificationDao(host.app).queryAll()) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    @Test
    public void listsUserAppsInTwoGroupsAndTogglesThemInTheDatabase() throws Exception {
        Host host = new Host();
        install(host, "com.whatsapp", "WhatsApp", 0);
        install(host, "com.tumblr", "Tumblr", 0);
        install(host, "com.example.notes", "Notes", 0);
        install(host, "com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install(host, "com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        AppInfo tumblr = new AppInfo();
        tumblr.setAppName("Tumblr");
        tumblr.setPackageName("com.tumblr");
        new NotificationDao(host.app).insert(tumblr);

        UpTabNotifiReminderActivity activity = host.startActivity(new Intent(host.app, UpTabNotifiReminderActivity.class));
        RecyclerView list = activity.findViewById(R.id.e9);
        // The list fills off the main thread, so it polls up to 200 times with a real sleep, about
        // 2 s at most.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            Host.idle(20);
        }
        List<String> rows = rows(list);
        // The header comes first, then the two apps of the first group in this order, then the
        // second header. System-only apps and this app itself are left out.
        assertEquals(Arrays.asList("Common apps", "Tumblr", "WhatsApp", "Other apps"), rows.subList(0, 4));
        assertTrue(rows.containsAll(Arrays.asList("Notes", "Maps")));
        assertFalse(rows.contains("System"));
        assertFalse(rows.contains(activity.getString(R.string.app_name)));

        // Index 0 is the header, so index 2 is the second app of the first group.
        View whatsapp = list.getChildAt(2);
        // Without listener access the tap only opens listener settings and stores nothing.
        whatsapp.findViewById(R.id.g0).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(host.app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("com.tumblr"), stored(host));

        Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
                host.app.getPackageName() + "/com.nortabex.flashlight.upupupservice.MyPhoneAppsNotifiService");
        // With access, the tap stores the package and shows mipmap n. Tapping the already stored
        // app at index 1 removes it and shows mipmap m.
        whatsapp.findViewById(R.id.g0).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("com.tumblr", "com.whatsapp"), stored(host));
        assertEquals(R.mipmap.n, icon(list.getChildAt(2), R.id.g0));
        list.getChildAt(1).findViewById(R.id.g0).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("com.whatsapp"), stored(host));
        assertEquals(R.mipmap.m, icon(list.getChildAt(1), R.id.g0));
    }

    @Test
    public void topSwitchStoresWhetherToRemind() throws Exception {
        Host host = new Host();
        UpTabNotifiReminderActivity activity = host.startActivity(new Intent(host.app, UpTabNotifiReminderActivity.class));
        View screen = activity.getWindow().getDecorView();
        // "isReminder" starts true, so the first click stores false.
        screen.findViewById(R.id.e7).performClick();
        assertFalse(host.app.getSharedPreferences("reminder", 0).getBoolean("isReminder", true));
        assertEquals(R.mipmap.m, icon(screen, R.id.e7));
        screen.findViewById(R.id.e7).performClick();
        assertTrue(host.app.getSharedPreferences("reminder", 0).getBoolean("isReminder", false));
        assertEquals(R.mipmap.n, icon(screen, R.id.e7));
    }
}
