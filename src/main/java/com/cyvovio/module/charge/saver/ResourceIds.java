package com.cyvovio.module.charge.saver;

/**
 * The charge saver module's resource ids, read by its views.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] CustomerTypefaceTextView = R.styleable.CustomerTypefaceTextView;
        public static final int CustomerTypefaceTextView_typeface = R.styleable.CustomerTypefaceTextView_typeface;

        public static final int[] IndicatorView = R.styleable.IndicatorView;
        public static final int IndicatorView_normalDrawable = R.styleable.IndicatorView_normalDrawable;
        public static final int IndicatorView_selectDrawable = R.styleable.IndicatorView_selectDrawable;
        public static final int IndicatorView_indicatorInterval = R.styleable.IndicatorView_indicatorInterval;
        public static final int IndicatorView_normalColor = R.styleable.IndicatorView_normalColor;
        public static final int IndicatorView_selectColor = R.styleable.IndicatorView_selectColor;
        public static final int IndicatorView_indicatorRadius = R.styleable.IndicatorView_indicatorRadius;
    }
}
