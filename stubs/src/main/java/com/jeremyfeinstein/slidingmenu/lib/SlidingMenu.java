/*
 * Stand-in for the SlidingMenu library, which no registry here serves. Compiled with the app, it
 * has only what ActivityMain calls: it takes the activity window's content into a frame together
 * with the menu view, and toggle() shows or hides the menu on the left at the behind width.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left side menu laid over the activity's content. While it shows, the content is faded by the
 * fade degree and a tap on the content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private View mContent;
    private View mMenu;
    private int mBehindWidth = LayoutParams.WRAP_CONTENT;
    private boolean mFadeEnabled;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Only {@link #LEFT} is known. */
    public void setMode(int mode) {
    }

    /** Only {@link #TOUCHMODE_MARGIN} is known; the menu opens by {@link #toggle()}. */
    public void setTouchModeAbove(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        if (mMenu != null) {
            mMenu.getLayoutParams().width = width;
            mMenu.requestLayout();
        }
    }

    /** The menu casts no shadow here. */
    public void setShadowWidth(int width) {
    }

    /** Moves the window's content (the decor view's child) into this frame and puts the frame in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu view on the left, above the content, hidden until {@link #toggle()}. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        menu.setVisibility(GONE);
        menu.setClickable(true);
        addView(menu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void toggle() {
        if (mMenu == null) {
            return;
        }
        boolean show = !isMenuShowing();
        mMenu.setVisibility(show ? VISIBLE : GONE);
        if (mContent != null) {
            mContent.setAlpha(show && mFadeEnabled ? 1F - mFadeDegree : 1F);
        }
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on the faded content beside the open menu closes the menu and goes no further.
        if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > mMenu.getWidth()) {
            toggle();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
