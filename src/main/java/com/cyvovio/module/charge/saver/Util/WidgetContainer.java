/*
 * Container for a floating widget held in a WindowManager. It forwards clicks, Back and Menu key
 * releases to a WidgetListener. When draggable, it takes all touches itself and moves its window
 * to follow the finger. Moving relies on layoutParams and screenHeight being filled in before a
 * drag.
 */
package com.cyvovio.module.charge.saver.Util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener {
    boolean draggable;

    /**
     * Guards dismiss so removeView is attempted at most once per attachment.
     */
    private boolean attached;
    int screenHeight;
    private float downX;
    private float downY;
    /**
     * Set on the first move past the threshold, so the release ends the drag instead of counting
     * as a click.
     */
    private boolean moved;
    WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private WidgetListener widgetListener;

    public void dismiss() {
        if (this.attached && this.windowManager != null) {
            try {
                // Cleared before removal, so a failing removeView still leaves the container
                // marked detached.
                this.attached = false;
                this.windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onClick(View v) {
        if (this.widgetListener != null) {
            this.widgetListener.onWidgetClick();
        }

    }

    public void setWidgetListener(WidgetListener listener) {
        this.widgetListener = listener;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // The key is consumed only when the listener returns true.
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (this.widgetListener != null && this.widgetListener.onBackPressed()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (this.widgetListener != null && this.widgetListener.onMenuPressed()) {
                        return true;
                    }
                }
        }

        return super.dispatchKeyEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While draggable, every gesture is taken from the children and handled in onTouchEvent.
        return this.draggable;
    }


    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (this.draggable) {
            int action = event.getAction();
            // A release without a move counts as a click.
            if (action == MotionEvent.ACTION_UP) {
                if (!this.moved && this.widgetListener != null) {
                    this.widgetListener.onWidgetClick();
                    return true;
                }
            } else {
                // Returning true keeps later events of this gesture coming here.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.downX = event.getRawX();
                    this.downY = event.getRawY();
                    this.moved = false;
                    return true;
                }

                // Moves under 20 pixels on both axes are ignored so a tap is not taken for a drag.
                if (action == MotionEvent.ACTION_MOVE) {
                    float moveX = event.getRawX() - this.downX;
                    float moveY = event.getRawY() - this.downY;
                    if (Math.abs(moveX) > 20.0F || Math.abs(moveY) > 20.0F) {
                        this.moved = true;
                        // Resetting the anchor makes the threshold apply to each step of the drag,
                        // not just the first.
                        this.downX = event.getRawX();
                        this.downY = event.getRawY();
                        // Centres the window horizontally under the finger. For example, rawX 540
                        // and width 200 give x = 440.
                        this.layoutParams.x = (int) this.downX - this.getWidth() / 2;
                        // y is counted up from the screen bottom. With screenHeight 1920, rawY
                        // 1500 and height 100, y = 1920 − 1500 − 50 = 370.
                        this.layoutParams.y = this.screenHeight - (int) this.downY - this.getHeight() / 2;
                        this.windowManager.updateViewLayout(this, this.layoutParams);
                    }
                }
            }

            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    protected WidgetContainer(Context context) {
        super(context);
        // The WindowManager used here must be the one that holds this view, or updateViewLayout
        // and removeView fail.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public interface WidgetListener {
        void onWidgetClick();

        boolean onMenuPressed();

        boolean onBackPressed();
    }
}
