/*
 * Touches become an angle around the view's centre and then a progress value. onDraw turns
 * progress back into the thumb's place on the ring, and colorAt turns it into a hue, so all three
 * share one mapping of 3.6 degrees per step. setProgress clamps every value to 0..100 and redraws.
 * setSwitchOn changes both drawing and touch handling.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour ring: touching it picks the angle, read as progress 0..100 clockwise from the top, and the
 * hue there. The listener hears each move, the release, and the picked colour; while the light is
 * switched off the ring is grey and ignores touches.
 */
public class CircleColorPickView extends View {
    /**
     * Seven stops spread evenly round the sweep, with red at both ends to close the loop. Yellow
     * lands at 60° and green at 120°, the same hues colorAt gives, so the ring shows the colour
     * that is picked.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;
    private int progress;
    private boolean switchOn = true;
    private long downTime;

    public interface OnProgressChangeListener {
        /**
         * duration is milliseconds since the finger went down, and 0 on the down itself; onRgbPick
         * always gets 0 for white.
         */
        void onProgressChange(int duration, int progress);

        void onProgressChangeEnd(int duration, int progress);

        void onRgbPick(int red, int green, int blue, int white);
    }

    public CircleColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setSwitchOn(boolean on) {
        switchOn = on;
        invalidate();
    }

    private int colorAt(int progress) {
        // Hue is progress × 3.6 degrees at full saturation and value: progress 0 gives red, and 50
        // gives hue 180, cyan.
        return Color.HSVToColor(new float[]{progress * 3.6f, 1f, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is a fifth of the shorter half-size and is centred on the radius, so it fits
        // inside the view. For 200×200, stroke 20 and radius 80 give a band from 70 to 90 px out.
        float stroke = Math.min(cx, cy) / 5;
        float radius = Math.min(cx, cy) - stroke;
        ringPaint.setStrokeWidth(stroke);
        if (switchOn) {
            SweepGradient gradient = new SweepGradient(cx, cy, HUES, null);
            Matrix rotate = new Matrix();
            // SweepGradient starts at 3 o'clock and runs clockwise; rotating by −90° moves red to
            // 12 o'clock, which matches progress 0.
            rotate.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(rotate);
            ringPaint.setShader(gradient);
        } else {
            ringPaint.setShader(null);
            ringPaint.setColor(Color.LTGRAY);
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The thumb sits on the ring's centre line at the same angle: progress 0 puts it at the
        // top and 25 at the right.
        double angle = Math.toRadians(progress * 3.6 - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), stroke * 0.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while off lets the touch pass on and keeps this view from getting the
        // rest of the gesture.
        if (!switchOn) return false;
        // Only the angle counts, wherever the finger is; +90 makes straight up 0°. A touch to the
        // left gives 180 + 90 = 270, which is progress 75.
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
        // Adding 360 before the modulo removes negative angles. Up-left is −135 + 90 = −45, which
        // becomes 315, and 315 / 3.6 = 87.5 rounds to 88.
        setProgress((int) Math.round(((degrees + 360) % 360) / 3.6));
        // Computed before ACTION_DOWN resets downTime, so it is stale on a down; that case reports
        // 0 instead.
        int duration = (int) (event.getEventTime() - downTime);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                // Stops a scrolling parent from taking over the drag round the ring.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onProgressChange(0, progress);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onProgressChange(duration, progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    int color = colorAt(progress);
                    listener.onRgbPick(Color.red(color), Color.green(color), Color.blue(color), 0);
                    listener.onProgressChangeEnd(duration, progress);
                }
                break;
        }
        // Consuming every event while on keeps MOVE, UP and CANCEL coming to this view.
        return true;
    }
}
