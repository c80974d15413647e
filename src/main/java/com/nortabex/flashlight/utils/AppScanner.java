/*
 * Builds the list of user-installed apps from PackageManager. Each entry holds a label, a package
 * name and an icon. isUserApp decides which packages count as user apps.
 */
package com.nortabex.flashlight.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nortabex.flashlight.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppScanner {

    public static List<AppInfo>  getInstalledApps(PackageManager pm) {
        List<AppInfo> appInfos = new ArrayList<>();

        // Any exception stops the scan, and the apps collected so far are returned.
        try {
            List<PackageInfo> packInfos = pm.getInstalledPackages(0);

            for (int i = 0; i < packInfos.size(); i++) {
                PackageInfo pkg = packInfos.get(i);

                if ( isUserApp(pkg.applicationInfo) ){
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(pkg.applicationInfo.loadLabel(pm).toString());
                    appInfo.setPackageName(pkg.packageName);

                    // Only apps whose icon loads to a non-null drawable are added. The icon and
                    // the label are each loaded twice per app.
                    if (pkg.applicationInfo.loadIcon(pm)!=null) {
                        Log.e("aa","过滤前....包名：" + pkg.packageName+" ,  ..名称：" +pkg.applicationInfo.loadLabel(pm).toString());
                        appInfo.setIcon(pkg.applicationInfo.loadIcon(pm));
                        appInfos.add(appInfo);

                    }
                }

            }
        } catch (Exception e) {
        }

        return appInfos;
    }

    /**
     * 判断此应用是否为用户应用
     * @param appInfo
     * @return 返回true则为用户应用
     */
    public static boolean isUserApp(ApplicationInfo appInfo){
        // An updated system app, such as a preinstalled app the user has updated, counts as a user
        // app. Otherwise, an app counts only if FLAG_SYSTEM is clear. For example, flags with
        // FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear return false.
        if (( appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) !=0 ){
            return true;
        }else if (( appInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==0 ){
            return true;
        }
        return false;
    }
}
