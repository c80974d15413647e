/*
 * Row of page dots that follows a ViewPager. One image child is built per adapter page on the
 * first draw, and the selected page's dot swaps to the select bitmap. Dot bitmaps come from XML
 * drawables, or else are circles painted in the configured colours. Page events are passed on
 * through the optional PageListener. setViewPager must run before the first draw for any dots to
 * appear.
 */
package com.cyvovio.module.charge.saver.Aview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvovio.module.charge.saver.R;

public class IndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private int pageCount = 0;
    private int currentIndex = 0;
    private Bitmap normalBitmap;
    private Bitmap selectBitmap;
    private int interval;
    private int normalColor;
    private int selectColor;
    private int indicatorWidth;
    private int indicatorHeight;
    private int radius;
    /**
     * Optional receiver for every page event; each is forwarded after the indicator's own
     * handling.
     */
    private PageListener pageListener;

    public void setOnPageChangeListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Mirrors ViewPager.OnPageChangeListener with renamed methods, called with the same arguments.
     */
    interface PageListener {

        void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected2(int position);

        void onPageScrollStateChanged2(int state);
    }
    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        normalBitmap = drawableToBitmap(array.getDrawable(R.styleable.IndicatorView_normalDrawable));
        selectBitmap = drawableToBitmap(array.getDrawable(R.styleable.IndicatorView_selectDrawable));
        // The fallback 6 is used as-is in pixels, not scaled by density.
        interval = array.getDimensionPixelOffset(R.styleable.IndicatorView_indicatorInterval, 6);
        normalColor = array.getColor(R.styleable.IndicatorView_normalColor, Color.GRAY);
        selectColor = array.getColor(R.styleable.IndicatorView_selectColor, Color.RED);
        // Radius is a plain integer in pixels. With the default 6, generated circles are 12×12
        // pixels.
        radius = array.getInteger(R.styleable.IndicatorView_indicatorRadius, 6);
        array.recycle();
        // Must follow recycle and the colour/radius reads, since the fallback circles use those
        // values.
        initBitmaps();
    }

    /**
     * Leaves both bitmaps non-null, which createDot relies on. An XML drawable wins over the
     * colour circle, independently for each state.
     */
    private void initBitmaps() {
        if (normalBitmap == null) {
            normalBitmap = createCircleBitmap(normalColor);
        }

        if (selectBitmap == null) {
            selectBitmap = createCircleBitmap(selectColor);
        }
        indicatorWidth = normalBitmap.getWidth();
        indicatorHeight = normalBitmap.getWidth();
    }

    private Bitmap createCircleBitmap(int color) {
        // A square of side 2·radius with the circle centred at (radius, radius), so it touches all
        // four edges.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            // A pager without an adapter is rejected, because the dot count comes from its
            // adapter. A null pager is silently ignored.
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter.");
            } else {

                this.viewPager = viewPager;
                this.viewPager.addOnPageChangeListener(this);
                // The count is read once. Later adapter changes do not add or remove dots.
                this.pageCount = viewPager.getAdapter().getCount();
                // Forces a redraw so dispatchDraw can build the dots.
                this.invalidate();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes the dots before the listener hears of the new page.
        this.setIndicatorState(position);
        if (this.pageListener != null) {
            this.pageListener.onPageSelected2(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged2(state);
        }
    }

    /**
     * BitmapDrawables give their own bitmap back. Other drawables are rendered into a new bitmap
     * at their intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Every child must be an ImageView. An index outside 0..childCount-1 leaves all dots in the
     * normal state.
     */
    public void setIndicatorState(int currentIndex) {
        for(int i = 0; i < this.getChildCount(); ++i) {
            if (i == currentIndex) {
                ((ImageView)this.getChildAt(i)).setImageBitmap(selectBitmap);
            } else {
                ((ImageView)this.getChildAt(i)).setImageBitmap(normalBitmap);
            }
        }

    }

    protected void dispatchDraw(Canvas canvas) {
        // Dots are built only while the layout has no children and there is at least one page, so
        // this runs once. For example, with 5 pages it adds 5 dots, then highlights dot 0.
        if (this.getChildCount() < this.pageCount && this.getChildCount() == 0) {
            int i = 0;

            while(i < this.pageCount) {
                this.addView(this.createDot());
                ++i;
            }

            this.setIndicatorState(this.currentIndex);
        }

        super.dispatchDraw(canvas);
    }


    /**
     * Each dot is sized to the normal bitmap, with the interval as a right margin after it.
     */
    private View createDot() {
        ImageView dot = new ImageView(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.width = this.normalBitmap.getWidth();
        layoutParams.height = this.normalBitmap.getHeight();
        layoutParams.rightMargin = this.interval;
        dot.setImageBitmap(this.normalBitmap);
        dot.setLayoutParams(layoutParams);
        return dot;
    }
}
