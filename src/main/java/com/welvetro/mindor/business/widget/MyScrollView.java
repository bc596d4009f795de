/*
 * Passes touches to ScrollView only while enableScrolling is true. When it is false both handlers
 * return false, so the view neither steals nor consumes gestures.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be turned off while a child takes a drag gesture.
 */
public class MyScrollView extends ScrollView {
    /**
     * Read on every touch event, so a change takes effect at the next event.
     */
    private boolean enableScrolling = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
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
