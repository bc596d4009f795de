/*
 * Draws a white rounded card with a blue fill that grows leftward from the right edge. Lifting a
 * finger animates the fill width from its current value to the full width over 900 ms. The fill
 * stays full briefly, then resets to zero. Edit mode pins the fill at full width and blocks the
 * animation. onDraw, the animator, onSizeChanged and setEditMode all write currentWidth or
 * blueRadius, so each redraw shows whichever wrote last.
 */
package com.welvetro.mindor.business.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChangeColorView extends View {
    private static final String TAG = "ChangeColorView";
    //外部圆角
    private float CORNER_RADIUS = dpToPx(8);
    //内部滑动背景圆角大小  半圆
    private float blueRadius = dpToPx(15);
    //半圆背景画笔
    private final Paint bluePaint = new Paint();
    //整体圆角背景画笔
    private final Paint whitePaint = new Paint();
    //动态背景大小
    private float currentWidth = 0;
    //动画开始时间
    private long startTime = 0;
    //是否在动画中
    private boolean isAnimating = false;
    /**
     * When true, onDraw forces a full-width fill with 8 dp corners, and startAnimation does
     * nothing.
     */
    private boolean isEdit = false;

    public ChangeColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bluePaint.setColor(Color.parseColor("#0091ff"));
        whitePaint.setColor(Color.WHITE);
    }

    public ChangeColorView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP only arrives if the down event was consumed, which super does when the view is
        // clickable.
        if (event.getAction() == MotionEvent.ACTION_UP){
            startAnimation();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), CORNER_RADIUS, CORNER_RADIUS, whitePaint);
        // Edit mode overrides width and radius on every draw, so it holds even if setEditMode ran
        // before layout, when getWidth() was 0.
        if (isEdit) {
            blueRadius = dpToPx(8);
            currentWidth = getWidth();
        }
        Path path = new Path();
        // Radii run as x,y pairs for top-left, top-right, bottom-right and bottom-left. The left
        // corners use blueRadius, and the right corners use 8 dp to match the card. The rect
        // starts at width minus currentWidth, so a width of 0 draws nothing.
        path.addRoundRect(new RectF(getWidth() - currentWidth, 0, getWidth(), getHeight()), new float[]{blueRadius, blueRadius, dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8), blueRadius, blueRadius}, Path.Direction.CW);
        canvas.drawPath(path, bluePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        currentWidth = 0;
    }

    private void startAnimation() {
        if (isAnimating) {
            return;
        }
        if (isEdit){
            return;
        }
        isAnimating = true;
        /// 当前时间
        startTime = System.currentTimeMillis();
        // 进场动画
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentWidth, getWidth());
        valueAnimator.setDuration(900L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                currentWidth = (float) animation.getAnimatedValue();
                // The division is integer division, so a height of 100 gives a 33 px left radius
                // while the fill grows. The last frame lands exactly on the end value and switches
                // to 8 dp corners.
                blueRadius = currentWidth == getWidth() ? dpToPx(8) : getHeight() / 3;
                invalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
                // The full fill stays visible for 100 ms before resetBg clears it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetBg();
                    }
                }, 100L);
            }
        });
        valueAnimator.start();
    }
    private void resetBg() {
        isAnimating = false;
        currentWidth = 0;
        invalidate();
    }
    private static float dpToPx(float dp) {
        // Uses system display metrics rather than the view's context and adds 0.5, so at density
        // 3, 8 dp gives 24.5 px.
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }

    public void setEditMode(boolean edit){
        isEdit=edit;
        if (isEdit){
            currentWidth = getWidth();
        }else {
            // Leaving edit mode clears the fill, but blueRadius keeps its edit value until the
            // next animation frame updates it.
            currentWidth = 0;
        }
        invalidate();
    }

    /**
     * No-op listener, so that callers override only the callbacks they need.
     */
    private static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


}
