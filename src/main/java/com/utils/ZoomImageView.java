package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture in the view and lets the user pinch to zoom (from the fitted
 * size up to 4x) and drag the zoomed picture.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private float fitScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // The step is clamped so the total scale stays between fitScale and four times it.
                // Example: at 3.5 times fit, a pinch factor of 1.5 is cut to 4 / 3.5, about 1.14.
                float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), MAX_SCALE * fitScale / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Dragging is skipped while a pinch is in progress, so moving the pinch focus does not
        // also pan.
        if (!scaleDetector.isInProgress()) dragDetector.onTouchEvent(event);
        // Always true, so the view keeps getting the rest of each gesture.
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        // During construction and before layout the width is 0, so this returns before matrix is
        // used; onSizeChanged fits the picture once there is a size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        // The smaller ratio makes the whole picture fit. Example: 2000×1000 in a 1000×1000 view
        // gives 0.5, with 250 px above and below.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2, (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only equal x and y factors are ever applied, so the x scale stands for both.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture covering the view where it is larger than it, centred where it is smaller.
     */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // Example: 2000 px wide in a 1000 px view with its left edge at 100 gives dx = -100,
        // closing the gap on the left.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
