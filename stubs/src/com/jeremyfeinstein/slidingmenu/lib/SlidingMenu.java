/*
 * Stand-in for the SlidingMenu library (not served by any registry): a view that takes over the
 * activity's window content, holds the menu beside it and shows the menu on showMenu(); a tap on the
 * content while the menu shows hides it again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;

    private View menu;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private Drawable shadow;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Only LEFT is offered. */
    public void setMode(int mode) {
    }

    public void setMenu(int layout) {
        menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
        menu.setVisibility(View.GONE);
        menu.setClickable(true);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        setWillNotDraw(false);
    }

    /** Moves the window's content into this view, with the menu over its left side. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        addView(menu, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        // The menu appears at once over the content, where the library slides the content aside
        // with an animation.
        menu.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menu.getVisibility() == View.VISIBLE && ev.getX() > menu.getWidth()) {
            menu.setVisibility(View.GONE);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && menu.getVisibility() == View.VISIBLE) {
            shadow.setBounds(menu.getRight(), 0, menu.getRight() + 16, getHeight());
            shadow.draw(canvas);
        }
    }
}
