/* Stand-in for ShapeView's ShapeDrawableBuilder (com.hjq.shape), not served by Maven Central: a rounded solid GradientDrawable read from the shape_* attributes (res/values/attrs_shapeview.xml) and set as the view's background, only the members this app calls. */
package com.hjq.shape.builder;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.welvetro.mindor.R;

public class ShapeDrawableBuilder {
    private final View view;
    private final float radius;
    private int solidColor;

    public ShapeDrawableBuilder(View view, AttributeSet attrs) {
        this.view = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShapeView);
        solidColor = a.getColor(R.styleable.ShapeView_shape_solidColor, 0);
        radius = a.getDimension(R.styleable.ShapeView_shape_radius, 0);
        a.recycle();
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public void intoBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }
}
