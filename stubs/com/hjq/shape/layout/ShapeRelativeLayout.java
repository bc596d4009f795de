/* Stand-in for ShapeView's ShapeRelativeLayout (com.hjq.shape), not served by Maven Central: a RelativeLayout with a rounded solid background from its shape_* attributes. */
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeRelativeLayout extends RelativeLayout {
    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ShapeDrawableBuilder(this, attrs).intoBackground();
    }
}
