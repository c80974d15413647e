/*
 * Base for the app's screens that draws content under a translucent status bar, pads it with a
 * status-bar-sized view, and hides the navigation bar when the device has one. onCreate registers
 * the activity with UpTabApp's list and with EventBus, and onDestroy undoes both. setContentView
 * must run before onResume, because it creates the handler that onResume posts to. Every layout
 * passed to it must contain the R.id.cj view.
 */
package com.nortabex.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.nortabex.flashlight.event.MessageEvent;
import com.nortabex.ledflash.flashlight.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;

public class UpTabBaseActivity extends FragmentActivity {
    /**
     * Spacer from the layout, set to the status bar height in setContentView.
     */
    View statusBarView;
    /**
     * Created in setContentView; onResume uses it to delay re-applying immersive mode.
     */
    Handler handler;


    /**
     * true ORs FLAG_TRANSLUCENT_STATUS into the window flags and false masks it out with ~bits,
     * leaving all other flags as they were.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpTabApp.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        AndroidSdk.onCreate(this);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions let the window
        // extend past the screen limits instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (hasNavigationBar(this)) {
            applyImmersiveMode(getWindow());
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        statusBarView = findViewById(R.id.cj);
        handler = new Handler();
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Example: a status_bar_height of 24dp at density 3 gives 72 pixels; if the resource is
        // missing, 0 collapses the spacer.
        int statusBarHeight = getStatusBarHeight(this);
        params.height = statusBarHeight;
        statusBarView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
        if (hasNavigationBar(this)) {

            // Re-applied 300 ms after each resume, using the handler created in setContentView.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImmersiveMode(getWindow());
                }
            }, 300);
        }
    }

    /**
     * Looks up the framework's status_bar_height dimension by name; returns 0 when no such
     * resource id exists.
     */
    public int getStatusBarHeight(Activity activity) {
        int result = 0;
        //获取状体栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * IMMERSIVE_STICKY exists only from KitKat on, so older versions use LOW_PROFILE in its place;
     * both variants lay content out full screen and hide the navigation bar.
     */
    public void applyImmersiveMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {


    }

    /**
     * Starts from the framework bool config_showNavigationBar, then lets the qemu.hw.mainkeys
     * system property override it: "1" gives false, "0" gives true, anything else keeps the
     * resource value. SystemProperties is reached by reflection, and any exception leaves the
     * resource value in place.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        //不同手机判断是否有虚拟按键的方式不一样
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate, so neither the activity list nor EventBus
        // keeps this activity.
        AndroidSdk.onDestroy();
        UpTabApp.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }


}
