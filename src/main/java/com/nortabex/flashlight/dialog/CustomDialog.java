package com.nortabex.flashlight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the given style whose whole content is the given view.
 */
public class CustomDialog extends Dialog {

    /**
     * The style is the theme resource handed to Dialog. The layout becomes the whole content view.
     */
    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
