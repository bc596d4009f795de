/* Stand-in for ShapeView's ShapeDrawableBuilder (com.hjq.shape), not served by Maven Central: a solid GradientDrawable in the colour set on it, set as the view's background, only the members this app calls. */
package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeDrawableBuilder {
    private final View view;
    private int solidColor;

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public void intoBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        view.setBackground(drawable);
    }
}
