/*
 * Places both children in one row and shows the menu by scrolling the content left, up to the
 * menu's width. Sideways drags move the scroll directly. On release, slideTo animates to fully
 * open or closed through the Scroller, which computeScroll steps each frame. open tracks the
 * settled state for the listener.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row: the first child fills the row, the second (the menu) sits beyond its right
 * edge and slides in when the row is dragged left past half the menu's width.
 */
public class SlideLayout extends ViewGroup {
    private static final int DURATION = 250;
    private final Scroller scroller;
    private final int slop;
    private OnStateChangeListener listener;
    /**
     * downX and downY are the gesture's start for the drag test; lastX is the x of the previous
     * scroll step.
     */
    private float downX, downY, lastX;
    private boolean dragging, swallow, open;

    public interface OnStateChangeListener {
        void onChange(SlideLayout layout, boolean isOpen);

        /** Closes the other open rows; true if there were any. */
        boolean closeAll(SlideLayout layout);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void close() {
        slideTo(false);
    }

    private int menuWidth() {
        // With no menu child the width is 0 and the row can't open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void slideTo(boolean toOpen) {
        // Scrolls from the current offset to menuWidth or 0. For example, offset 120 with a 200 px
        // menu moves 80 more to open.
        scroller.startScroll(getScrollX(), 0, (toOpen ? menuWidth() : 0) - getScrollX(), 0, DURATION);
        invalidate();
        // The listener hears only real changes, told as the animation starts.
        if (open != toOpen) {
            open = toOpen;
            if (listener != null) listener.onChange(this, toOpen);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        // The first child takes the row's full width. The second starts at its right edge, off
        // screen until scrolled, and further children are not placed.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            int w = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + w, b - t);
            x += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch while another row is open only closes that row.
                swallow = listener != null && listener.closeAll(this);
                return swallow;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag needs more sideways movement than the touch slop and more sideways than
                // vertical, so vertical scrolls stay with the parent.
                dragging = dx > slop && dx > Math.abs(ev.getY() - downY);
                if (dragging) getParent().requestDisallowInterceptTouchEvent(true);
                return dragging;
            default:
                return swallow || dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swallow) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving left raises the offset, clamped to 0..menuWidth. On the first move lastX
                // is still the down position, so that step covers the whole distance since down.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release past half the menu opens: with a 200 px menu, offset 120 opens and 90
                // closes.
                slideTo(getScrollX() > menuWidth() / 2);
                return true;
            default:
                // Keeps lastX current when this layout gets the down event itself because no child
                // took it.
                lastX = ev.getX();
                return true;
        }
    }
}
