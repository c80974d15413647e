/*
 * Data holder for one entry in the reminder app list: icon, display name, package name and a type.
 * The reminder screen sets type to 0 for group headers and 1 for app rows. Headers leave the icon
 * and package name unset and use appName as the group key.
 */
package com.nortabex.flashlight.model;

import android.graphics.drawable.Drawable;

public class AppInfo{
    private Drawable icon;
    private String appName;
    private String packageName;
    /**
     * Stays 0 unless set, which the adapter renders as a header.
     */
    private int type;
    @Override
    public String toString() {
        return "AppInfoBean{" +
                "image=" + icon +
                ", appName='" + appName + '\'' +
                ", packgeName='" + packageName + '\'' +
                ", type=" + type +
                '}';
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
