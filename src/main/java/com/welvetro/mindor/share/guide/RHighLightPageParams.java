package com.welvetro.mindor.share.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page a guide is shown on: the overlay goes into the anchor (or the window when the anchor is
 * no ViewGroup); a tap on it calls the decor click listener and, if set, moves on by itself.
 */
public class RHighLightPageParams {
    final Activity activity;
    /**
     * The overlay moves on to the next step by itself unless a caller turns this off.
     */
    boolean autoRemoveAndShowNextView = true;
    View anchor;
    OnDecorClickListener onDecorClickListener;

    private RHighLightPageParams(Activity activity) {
        this.activity = activity;
    }

    public static RHighLightPageParams create(Activity activity) {
        return new RHighLightPageParams(activity);
    }

    public RHighLightPageParams setAutoRemoveAndShowNextView(boolean autoRemoveAndShowNextView) {
        this.autoRemoveAndShowNextView = autoRemoveAndShowNextView;
        return this;
    }

    public RHighLightPageParams setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public RHighLightPageParams setOnDecorClickListener(OnDecorClickListener onDecorClickListener) {
        this.onDecorClickListener = onDecorClickListener;
        return this;
    }

    ViewGroup root() {
        // A null anchor, or one that is a plain View, falls back to the window's decor view, which
        // is always a ViewGroup.
        return anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) activity.getWindow().getDecorView();
    }

    public interface OnDecorClickListener {
        void onClick();
    }
}
