/*
 * Stores and reads single values in one private SharedPreferences file shared by all callers.
 * Writes are typed by the value's runtime class. Reads return whatever object is stored, and the
 * caller must cast it.
 */
package com.cyvovio.module.charge.saver.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceHelper {


    /**
     * Only Integer, String, Boolean and Float are written. A Long, a Double or null is dropped
     * without notice. apply() saves asynchronously.
     */
    public static void putValue(Context context, String key, Object value){
        if (context != null){
            SharedPreferences.Editor edit = context.getSharedPreferences("mutter_battery_charge_saver", Context.MODE_PRIVATE).edit();

            if (value instanceof Integer){
                edit.putInt(key, (Integer) value).apply();
            } else if (value instanceof String){
                edit.putString(key, String.valueOf(value)).apply();
            }else if (value instanceof Boolean){
                edit.putBoolean(key, (Boolean) value).apply();
            }else if (value instanceof Float){
                edit.putFloat(key, (Float) value).apply();
            }

        }
    }

    /**
     * A stored value is returned as is, even if its type differs from defaultValue. The default is
     * returned only when the key is absent or the context is null.
     */
    public static Object getValue(Context context, String key, Object defaultValue){
        if (context != null){
            SharedPreferences preferences = context.getSharedPreferences("mutter_battery_charge_saver", Context.MODE_PRIVATE);
            Map<String, ?> pre = preferences.getAll();
            if (pre.containsKey(key)){
                return pre.get(key);
            }
        }
        return defaultValue;
    }
}
