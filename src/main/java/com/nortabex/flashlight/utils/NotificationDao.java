/*
 * Reads and writes the appnotifi table through NotifiDbHelper. It can list every stored app, add
 * one, or remove one by package name. The constructor opens the database before any of these
 * calls.
 */
package com.nortabex.flashlight.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortabex.flashlight.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {

    private NotifiDbHelper dbHelper;
    private SQLiteDatabase database;

    public NotificationDao(Context context){
        dbHelper = new NotifiDbHelper(context,"notifi.db",null,1);
        // The database opens once per DAO instance and is never closed here.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns an empty list when the table has no rows. Entries carry only the name and package,
     * with no icon.
     */
    public List<AppInfo> queryAll(){
        List<AppInfo> infos = new ArrayList<>();

        Cursor cursor = database.query("appnotifi",null,null, null, null, null, null);
        while (cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("appname"));
            String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(name);
            appInfo.setPackageName(packageName);
            infos.add(appInfo);
        }
        cursor.close();

        return infos;
    }

    public void insert(AppInfo appInfo){
        ContentValues contentValues = new ContentValues();
        contentValues.put("appname", appInfo.getAppName());
        contentValues.put("packagename", appInfo.getPackageName());
        // SQLiteDatabase.insert returns -1 instead of throwing when the package already exists, so
        // the stored row stays unchanged.
        database.insert("appnotifi",null,contentValues);
        Log.e("aa","insert...添加成功");
    }
    public void deleteByPackage(String pkgName){
        // Deleting a package that is not stored removes nothing and raises no error.
        database.delete("appnotifi","packagename = ?",new String[]{pkgName});
        Log.e("aa","insert...删除成功");
    }
}
