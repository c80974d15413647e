/*
 * Loads an image URI into an ImageView with Picasso, or shows the fallback resource directly when
 * there is no usable URI.
 */
package com.nortabex.flashlight.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {
    public static void loadImage(Context context, String uri, int resId, ImageView view) {
        Log.e("rqy","url="+uri);
        // A null, empty or whitespace-only URI skips Picasso and shows resId at once.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(uri.trim())) {
            view.setImageResource(resId);
            return;
        }

        // fit() waits until the view has a size, then scales to it. RGB_565 uses 2 bytes per pixel
        // instead of 4 and has no alpha channel.
        Picasso.with(context).load(uri).placeholder(resId).fit().config(Bitmap.Config.RGB_565)
                .into(view);
    }

}
