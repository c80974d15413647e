/*
 * Stand-in for the ad SDK's cross-promotion loader: the items are read from the remote config,
 * an array of objects (title, icon, package, action) under the requested type.
 */
package com.android.ui.demo.error;

import android.content.Context;

import com.android.ui.demo.cross.CrossItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CrossLoader {

    /** Returns null when the config lists no items of this type. */
    public static ArrayList<CrossItem> loadItems(Context context, String extraData, String type) {
        try {
            JSONArray array = new JSONObject(extraData).optJSONArray(type);
            if (array == null || array.length() == 0) {
                return null;
            }
            ArrayList<CrossItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new CrossItem(item.optString("title"), item.optString("icon"),
                        item.optString("package"), item.optString("action", null)));
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }
}
