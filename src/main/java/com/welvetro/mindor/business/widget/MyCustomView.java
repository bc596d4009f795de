package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welvetro.mindor.R;

/**
 * Floating "add device" button shown over the gateway screens.
 */
public class MyCustomView extends FrameLayout {

    public MyCustomView(Context context) {
        super(context);
        // Inflated with this frame as root, so the layout's views become its children.
        LayoutInflater.from(context).inflate(R.layout.view_float_add, this);
    }
}
