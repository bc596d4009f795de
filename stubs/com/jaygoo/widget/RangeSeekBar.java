/* Stand-in for RangeSeekBar (com.jaygoo.widget), not served by Maven Central: a single-thumb seek bar drawn on a Canvas between the rsb_min and rsb_max attributes (res/values/attrs_rangeseekbar.xml), only the members this app calls. */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvetro.mindor.R;

public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float min;
    private final float max;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        a.recycle();
        leftSeekBar.progress = min;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        update(value, false);
    }

    private void update(float value, boolean fromUser) {
        leftSeekBar.progress = Math.max(min, Math.min(max, value));
        invalidate();
        // Only one thumb exists in this stub, so its value goes out as both leftValue and
        // rightValue, unlike RangeSeekBar's range mode, which has a separate right thumb.
        if (listener != null) listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, fromUser);
    }

    private float radius() {
        return getHeight() / 3f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getHeight() / 2f;
        float x = r + (getWidth() - 2 * r) * (leftSeekBar.progress - min) / (max - min);
        paint.setStrokeWidth(r / 2);
        // Track colours are fixed in this stub, while RangeSeekBar takes them from its progress
        // colour attributes.
        paint.setColor(0xFFE0E0E0);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(isEnabled() ? 0xFF0091FF : 0xFFB0B0B0);
        canvas.drawLine(r, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        float r = radius();
        float value = min + (max - min) * (e.getX() - r) / (getWidth() - 2 * r);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                update(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
