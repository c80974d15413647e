/*
 * Shows text in a font loaded from the app's assets, picked either by the typeface XML attribute
 * or later by calling setTypeface with an asset path. Both paths build the Typeface the same way
 * and skip null or empty names.
 */
package com.cyvovio.module.charge.saver.Aview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvovio.module.charge.saver.R;

/**
 * 描述:字体View
 */
public class CustomerTypefaceTextView extends AppCompatTextView {

    String typefaceName = null;
    Context context;

    /**
     * Reads no attributes, so no asset font is applied until setTypeface(String) is called.
     */
    public CustomerTypefaceTextView(Context context) {
        super(context, null);
        this.context = context;
    }

    public CustomerTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CustomerTypefaceTextView);
        typefaceName = array.getString(
                R.styleable.CustomerTypefaceTextView_typeface);
        array.recycle();
        // The name was copied out of the array before recycle, so it is still usable here.
        if (!TextUtils.isEmpty(typefaceName)) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceName));
        }
    }

    public void setTypeface(String typefaceName) {
        // A null or empty name leaves both the current font and the stored name unchanged.
        if (!TextUtils.isEmpty(typefaceName)) {
            this.typefaceName = typefaceName;
            setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceName));
        }
    }
}
