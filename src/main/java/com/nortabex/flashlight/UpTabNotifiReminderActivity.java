/*
 * Shows the notification reminder settings screen: a global on/off toggle stored in preferences,
 * and a list of installed apps that the user can mark for reminders. onCreate wires the views,
 * then loadInstalledApps scans packages on a background thread and posts the results back through
 * uiHandler. On the main thread it sorts apps into a fixed-list group and an everything-else
 * group. populateList then flattens both groups into one adapter list, with headers, ordering each
 * group by whether the app is already stored in NotificationDao.
 */
package com.nortabex.flashlight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortabex.flashlight.adapter.AppListAdapter;
import com.nortabex.flashlight.model.AppInfo;
import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.utils.AppScanner;
import com.nortabex.flashlight.utils.NotificationDao;
import com.nortabex.ledflash.flashlight.R;

import java.util.ArrayList;
import java.util.List;

public class UpTabNotifiReminderActivity extends UpTabBaseActivity implements AppListAdapter.SelectionListener {

    /**
     * Shows the global reminder state: mipmap n when enabled, m when disabled.
     */
    private ImageView toggleIcon;
    private LinearLayout closeButton;
    private RecyclerView recyclerView;
    /**
     * Flat list handed to the adapter, holding headers and app rows; it stays empty until
     * populateList fills it.
     */
    private List<AppInfo> installedApps;
    /**
     * Scanned apps whose package is not in packageNames; emptied once populateList has copied
     * them.
     */
    private List<AppInfo> otherApps;
    /**
     * Scanned apps whose package is in packageNames; emptied once populateList has copied them.
     */
    private List<AppInfo> reminderApps;
    private AppListAdapter adapter;
    /**
     * Scratch flag for the package-matching loop; it is only meaningful right after that loop
     * ends.
     */
    private boolean matched;
    private NotificationDao appDatabase;
    /**
     * Eleven package names that put an app into the first ("use") group instead of the "other"
     * group.
     */
    private String[] packageNames = new String[]{"com.facebook.katana",
            "com.instagram.android",
            "com.facebook.orca",
            "co.vine.android",
            "com.whatsapp",
            "com.tencent.mm",
            "jp.naver.line.android",
            "com.linkedin.android",
            "com.tencent.mobileqq",
            "com.snapchat.android",
            "com.tumblr"};
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted to it run
     * on that thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Preferences file "reminder"; the key "isReminder" holds the global toggle.
     */
    private SharedPreferences prefs;
    private boolean reminderEnabled;
    private LinearLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        // The lists must exist before loadInstalledApps posts its classification work.
        installedApps = new ArrayList<>();
        reminderApps = new ArrayList<>();
        otherApps = new ArrayList<>();


        adContainer = findViewById(R.id.e8);
        // Runs only after adContainer is looked up, because addNoticeView checks it for null.
        addNoticeView();

        toggleIcon = findViewById(R.id.e7);
        closeButton = findViewById(R.id.e6);

        prefs = getSharedPreferences("reminder", MODE_PRIVATE);
        // A missing key defaults to enabled.
        reminderEnabled = prefs.getBoolean("isReminder", true);
        if (reminderEnabled) {
            toggleIcon.setImageResource(R.mipmap.n);
        } else {
            toggleIcon.setImageResource(R.mipmap.m);
        }

        recyclerView = findViewById(R.id.e9);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        appDatabase = new NotificationDao(this);

        setupClickListeners();

        loadInstalledApps();
    }

    /**
     * Close finishes the activity; the toggle flips the in-memory flag, the icon and the stored
     * preference together.
     */
    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelper.trackEvent("通知提醒界面", "选择是否提醒", "", 1);
                if (reminderEnabled) {
                    toggleIcon.setImageResource(R.mipmap.m);
                    // commit writes synchronously, so the stored value is updated before the click
                    // handler returns.
                    prefs.edit().putBoolean("isReminder", false).commit();
                    reminderEnabled = false;
                } else {
                    toggleIcon.setImageResource(R.mipmap.n);
                    prefs.edit().putBoolean("isReminder", true).commit();
                    reminderEnabled = true;
                }
            }
        });
    }

    /**
     * The package scan runs off the main thread; all list mutation and view work is posted back to
     * the main thread through uiHandler.
     */
    private void loadInstalledApps() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<AppInfo> installed = AppScanner.getInstalledApps(getPackageManager());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int index = 0; index < installed.size(); ++index) {
                            AppInfo appInfo = installed.get(index);
                            // The entry whose package is com.nortabex.ledflash.flashlight, the
                            // package of the imported R class, goes into neither group.
                            if (!appInfo.getPackageName().equals("com.nortabex.ledflash.flashlight")) {
                                // Each non-matching name sets matched to false and a match breaks
                                // out, so after the loop matched is true only on a hit; e.g.
                                // "com.whatsapp" hits at index 4 and goes to reminderApps.
                                for (int i = 0; i < packageNames.length; i++) {
                                    if (appInfo.getPackageName().equals(packageNames[i])) {
                                        // Both groups are tagged type 1 so the adapter renders
                                        // them as app rows; type 0 is kept for headers.
                                        appInfo.setType(1);
                                        reminderApps.add(appInfo);
                                        matched = true;
                                        break;
                                    } else {
                                        matched = false;
                                    }

                                }
                                if (!matched) {
                                    appInfo.setType(1);
                                    otherApps.add(appInfo);
                                }
                            }
                        }
                        // Hands over the still-empty installedApps for populateList to fill.
                        populateList(installedApps);
                    }
                });
            }
        }.start();

    }

    /**
     * Produces [use header, stored fixed-list apps, unstored fixed-list apps, other header, stored
     * other apps, unstored other apps]. For example, fixed-list apps A (stored) and B (not) with
     * other app C give [use, A, B, other, C].
     */
    private void populateList(List<AppInfo> apps) {
        NotificationDao appDatabase = new NotificationDao(this);
        // Stored rows supply the package names that count as selected.
        List<AppInfo> storedApps = appDatabase.queryAll();
        List<String> selected = new ArrayList<>();
        for (AppInfo storedApp : storedApps) {
            selected.add(storedApp.getPackageName());
        }

        List<AppInfo> reminderSelected = new ArrayList<>();//存放在列表中的应用
        List<AppInfo> without = new ArrayList<>(); //存放不在列表中的应用
        AppInfo useHeader = new AppInfo();
        useHeader.setType(0);
        useHeader.setAppName("use");
        // The header is added first so it comes before the group's apps.
        reminderSelected.add(useHeader);
        for (int j = 0; j < reminderApps.size(); j++) {
            if (selected.contains(reminderApps.get(j).getPackageName())) {
                reminderSelected.add(reminderApps.get(j));
            } else {
                without.add(reminderApps.get(j));
            }
        }
        reminderApps.clear();
        apps.addAll(reminderSelected);
        apps.addAll(without);
        // Both temporary lists are emptied so they can be reused for the second group.
        reminderSelected.clear();
        without.clear();

        AppInfo otherHeader = new AppInfo();
        otherHeader.setType(0);
        otherHeader.setAppName("other");
        reminderSelected.add(otherHeader);
        for (int k = 0; k < otherApps.size(); k++) {
            if (selected.contains(otherApps.get(k).getPackageName())) {
                reminderSelected.add(otherApps.get(k));
            } else {
                without.add(otherApps.get(k));
            }
        }
        otherApps.clear();
        apps.addAll(reminderSelected);
        apps.addAll(without);


        adapter = new AppListAdapter(this, apps);
        recyclerView.setAdapter(adapter);
        // Passes the same selected list object on, so the adapter's later add/remove calls change
        // it in place.
        adapter.setSelectedPackages(selected);
        adapter.setListener(this);
    }

    /**
     * Adds the native ad view to adContainer only when both the container and the view exist;
     * otherwise the container is left unchanged.
     */
    private void addNoticeView() {
        View noticeView = AdHelper.getNativeAdView("notice_flash", R.layout.bd);
        if (adContainer != null && noticeView != null) {
            final ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            adContainer.setLayoutParams(layoutParams);
            adContainer.addView(noticeView);
        }
    }
}
