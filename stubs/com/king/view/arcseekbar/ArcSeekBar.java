/* Stand-in for ArcSeekBar (com.king.view.arcseekbar), not served by Maven Central: a small working 270-degree arc seek bar (max from android:max, default 100), only the members this app calls. */
package com.king.view.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArcSeekBar extends View {
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    public interface OnChangeListener {
        void onStartTrackingTouch(boolean isCanDrag);

        void onProgressChanged(float progress, float max, boolean fromUser);

        void onStopTrackingTouch(boolean isCanDrag);

        void onSingleTapUp();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final int max;
    private int progress;
    private boolean enabledDrag = true;
    private boolean moved;
    private OnChangeListener listener;

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs == null ? 100 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // Start angle, sweep, stroke width and colours are fixed in this stub, while ArcSeekBar
        // lets layouts set them through its own attributes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setEnabledDrag(boolean enabledDrag) {
        this.enabledDrag = enabledDrag;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) listener.onProgressChanged(progress, max, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        arc.set(inset, inset, size - inset, size - inset);
        paint.setColor(Color.parseColor("#EDEDED"));
        canvas.drawArc(arc, START, SWEEP, false, paint);
        paint.setColor(Color.parseColor("#0091FF"));
        canvas.drawArc(arc, START, SWEEP * progress / max, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                if (listener != null) listener.onStartTrackingTouch(enabledDrag);
                return true;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (enabledDrag) trackTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (enabledDrag) trackTo(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(enabledDrag);
                    if (!moved) listener.onSingleTapUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x, float y) {
        float size = Math.min(getWidth(), getHeight());
        double angle = Math.toDegrees(Math.atan2(y - size / 2, x - size / 2));
        double along = (angle - START + 720) % 360;
        if (along > SWEEP) return;
        setProgress((int) Math.round(along / SWEEP * max), true);
    }
}
