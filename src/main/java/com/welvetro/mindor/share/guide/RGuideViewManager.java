/*
 * Runs a step-by-step guide over an activity. Steps queued with addHighLightView are taken from
 * the front, one per showHighLightView call, and each call removes the previous overlay before
 * adding a full-size HighLightView to the page's root. The overlay dims everything, clears a
 * rounded hole over the step's target view and by default places the step's tip layout under the
 * hole. A tap on the overlay notifies the page listener and, with auto-advance on, shows the next
 * step. Once the queue is empty, a call only removes the last overlay.
 */
package com.welvetro.mindor.share.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: shows the queued steps one at a time as a dimmed overlay with a hole over the
 * step's view and the step's tip layout next to it; showing again replaces the current step, and
 * the overlay goes away after the last one.
 */
public class RGuideViewManager {
    private final List<RHighLightViewParams> steps = new ArrayList<>();
    private RHighLightPageParams page;
    private View current;

    public static RGuideViewManager createHighLightViewHelp() {
        return new RGuideViewManager();
    }

    /**
     * Steps are appended to any still queued, while the page is replaced. This must run before
     * showHighLightView, whose page.root() would otherwise fail on a null page.
     */
    public RGuideViewManager addHighLightView(RHighLightPageParams page, List<RHighLightViewParams> steps) {
        this.page = page;
        this.steps.addAll(steps);
        return this;
    }

    public void showHighLightView() {
        ViewGroup root = page.root();
        if (current != null) {
            root.removeView(current);
            current = null;
        }
        // With three steps queued, calls one to three show them, and the fourth call only removes
        // the third overlay.
        if (steps.isEmpty()) {
            return;
        }
        RHighLightViewParams step = steps.remove(0);
        // No id, or an id not found in the activity, leaves target null, so the overlay dims the
        // whole screen with no hole.
        View target = step.highViewId == View.NO_ID ? null : page.activity.findViewById(step.highViewId);
        current = new HighLightView(page.activity, step, target);
        current.setOnClickListener(v -> {
            if (page.onDecorClickListener != null) page.onDecorClickListener.onClick();
            if (page.autoRemoveAndShowNextView) showHighLightView();
        });
        root.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("ViewConstructor")
    private static class HighLightView extends FrameLayout {
        private final RHighLightViewParams params;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private final View target;
        private final View decor;

        HighLightView(Context context, RHighLightViewParams params, View target) {
            super(context);
            this.params = params;
            this.target = target;
            setWillNotDraw(false);
            // A software layer lets the CLEAR paint punch through the overlay's own dimming and
            // lets BlurMaskFilter take effect, which hardware drawing ignores.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            decor = params.decorLayoutId == 0 ? null : LayoutInflater.from(context).inflate(params.decorLayoutId, this, false);
            if (decor != null) addView(decor);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (target == null) {
                hole.setEmpty();
            } else {
                int[] t = new int[2];
                int[] me = new int[2];
                target.getLocationInWindow(t);
                getLocationInWindow(me);
                // Window coordinates are shifted into the overlay's own. A target at (40, 300) in
                // the window, under an overlay at (0, 80), gives a hole starting at (40, 220).
                hole.set(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
            }
            if (decor != null) {
                RHighLightViewParams.MarginInfo margin = new RHighLightViewParams.MarginInfo();
                margin.leftMargin = hole.left;
                // The tip starts at the hole's left edge, just under its bottom. The callback may
                // change these values before they are applied as translations.
                margin.topMargin = hole.bottom;
                if (params.onHLDecorPositionCallback != null) {
                    params.onHLDecorPositionCallback.onPosition(hole, new RectF(0, 0, getWidth(), getHeight()), decor, margin);
                }
                decor.setTranslationX(margin.leftMargin);
                decor.setTranslationY(margin.topMargin);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0x99000000);
            if (hole.isEmpty()) return;
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setMaskFilter(params.blurShow && params.blurWidth > 0 ? new BlurMaskFilter(params.blurWidth, BlurMaskFilter.Blur.NORMAL) : null);
            canvas.drawRoundRect(hole, params.radius, params.radius, paint);
            paint.setXfermode(null);
            paint.setMaskFilter(null);
            if (params.borderShow) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(Color.WHITE);
                paint.setShader(params.borderShader == null ? null : params.borderShader.create(hole));
                canvas.drawRoundRect(hole, params.radius, params.radius, paint);
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
