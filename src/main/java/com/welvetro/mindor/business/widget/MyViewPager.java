package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only from its tabs: swiping is off, so drags reach the charts and
 * controls on the pages.
 */
public class MyViewPager extends ViewPager {
    private boolean enableScrolling = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }
}
