/*
 * Describes one guide step through chained setters that RGuideViewManager's overlay reads: which
 * view to uncover, which tip layout to inflate and how to draw the hole. The defaults give no
 * target, no tip, square corners and neither blur nor border.
 */
package com.welvetro.mindor.share.guide;

import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * One guide step: the view to cut out (by id), the tip layout shown below it and how the cut-out
 * is drawn (corner radius, blurred edge, shaded border).
 */
public class RHighLightViewParams {
    int highViewId = View.NO_ID;
    int decorLayoutId;
    boolean blurShow;
    boolean borderShow;
    int radius;
    /**
     * Blur radius in pixels for the hole's edge; it is used only when blurShow is set and the
     * width is above 0.
     */
    int blurWidth;
    HighLightShape highLightShape = HighLightShape.RECTANGULAR;
    BorderShader borderShader;
    OnHLDecorPositionCallback onHLDecorPositionCallback;

    public static RHighLightViewParams create() {
        return new RHighLightViewParams();
    }

    public RHighLightViewParams setHighView(int highViewId) {
        this.highViewId = highViewId;
        return this;
    }

    public RHighLightViewParams setDecorLayoutId(int decorLayoutId) {
        this.decorLayoutId = decorLayoutId;
        return this;
    }

    public RHighLightViewParams setBlurShow(boolean blurShow) {
        this.blurShow = blurShow;
        return this;
    }

    public RHighLightViewParams setBorderShow(boolean borderShow) {
        this.borderShow = borderShow;
        return this;
    }

    public RHighLightViewParams setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public RHighLightViewParams setBlurWidth(int blurWidth) {
        this.blurWidth = blurWidth;
        return this;
    }

    public RHighLightViewParams setHighLightShape(HighLightShape highLightShape) {
        this.highLightShape = highLightShape;
        return this;
    }

    public RHighLightViewParams setBorderShader(BorderShader borderShader) {
        this.borderShader = borderShader;
        return this;
    }

    public RHighLightViewParams setOnHLDecorPositionCallback(OnHLDecorPositionCallback onHLDecorPositionCallback) {
        this.onHLDecorPositionCallback = onHLDecorPositionCallback;
        return this;
    }

    /**
     * Called on each draw while borderShow is set, with the current hole, so the shader can follow
     * the hole's position; with no shader the border is plain white.
     */
    public interface BorderShader {
        Shader create(RectF highLightRect);
    }

    /**
     * Lets the caller move the tip: marginInfo starts with the tip under the cut-out's left edge.
     */
    public interface OnHLDecorPositionCallback {
        /**
         * Both rects are in overlay coordinates, with rootRect running from (0, 0) to the
         * overlay's size; values left in marginInfo become the tip's translation in pixels.
         */
        void onPosition(RectF highLightRect, RectF rootRect, View decorView, MarginInfo marginInfo);
    }

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
    }
}
