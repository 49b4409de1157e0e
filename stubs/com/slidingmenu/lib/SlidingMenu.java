/*
 * Stand-in for the SlidingMenu library (not served here). attachToActivity puts it over the
 * activity's window as a frame holding the menu layout, at the left (right in RIGHT
 * mode), as wide as the screen minus the behind offset, hidden until toggle shows it. There are no
 * swipe gestures, shadow or fade here, so their settings are accepted and not used.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Open state is only visibility; toggle calls the listeners at once, with no slide.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private Context inflateContext;
    private View menu;
    private int mode = LEFT;
    private int behindOffset;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        inflateContext = context;
        setVisibility(GONE);
    }

    /**
     * slideStyle is ignored: this stub only overlays the window, while the library, given
     * SLIDING_WINDOW, moves the window's content inside itself.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        inflateContext = activity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        layoutMenu();
    }

    public void setMenu(int layoutRes) {
        removeAllViews();
        menu = LayoutInflater.from(inflateContext).inflate(layoutRes, this, false);
        addView(menu);
        layoutMenu();
    }

    private void layoutMenu() {
        if (menu != null) {
            int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
            menu.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                    mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
        }
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidth(int width) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * animate is ignored here; the library slides the menu when it is true.
     */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            setVisibility(GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        } else {
            setVisibility(VISIBLE);
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }
}
