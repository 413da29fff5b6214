/*
 * A ViewPager whose swipe paging can be switched off at runtime; while the flag is false, both
 * touch handlers report events as unhandled without reaching the pager's own gesture logic.
 */
package com.selbefen.driver.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Eat24DriverViewPager extends ViewPager {

    /**
     * Starts true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean isSwipeEnabled = true;

    public Eat24DriverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Refusing to intercept also leaves touch gestures with the pager's child views.
        return isSwipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isSwipeEnabled = enabled;
    }

}
