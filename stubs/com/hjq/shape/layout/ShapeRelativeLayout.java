/* Stand-in for ShapeView's ShapeRelativeLayout (com.hjq.shape), not served by Maven Central: a RelativeLayout with a solid background from a ShapeDrawableBuilder. */
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeRelativeLayout extends RelativeLayout {
    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike ShapeView, ignores shape attributes.
        new ShapeDrawableBuilder(this).intoBackground();
    }
}
