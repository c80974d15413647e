package com.cyvovio.module.charge.saver.Util;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetContainerTest {

    @Test
    public void draggingMovesTheWidgetWithTheFinger() {
        Context context = RuntimeEnvironment.getApplication();
        WidgetContainer widget = new WidgetContainer(context) {
        };
        widget.draggable = true;
        widget.screenHeight = 800;
        widget.layoutParams = new WindowManager.LayoutParams();
        // The widget is attached through the window manager, so it gets a size and its layout
        // params are the ones the drag updates.
        context.getSystemService(WindowManager.class).addView(widget, widget.layoutParams);
        long t = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A 10-pixel move leaves x at 0, so small moves do not move the widget.
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 110, 0));
        assertEquals(0, widget.layoutParams.x);
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 300, 0));
        // x centres the widget on the finger. y is measured up from the bottom of the 800-pixel
        // screen.
        assertEquals(150 - widget.getWidth() / 2, widget.layoutParams.x);
        assertEquals(800 - 300 - widget.getHeight() / 2, widget.layoutParams.y);
    }
}
