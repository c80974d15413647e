/* Stand-in for the ad SDK's cross-promotion item: one promoted app from the remote config. */
package com.android.ui.demo.cross;

public class CrossItem {
    private final String title;
    private final String tagIconUrl;
    private final String pkgName;
    public String action;

    public CrossItem(String title, String tagIconUrl, String pkgName, String action) {
        this.title = title;
        this.tagIconUrl = tagIconUrl;
        this.pkgName = pkgName;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public String getTagIconUrl() {
        return tagIconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAction() {
        return action;
    }
}
