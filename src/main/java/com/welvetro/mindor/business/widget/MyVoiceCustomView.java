/*
 * Made from code only; the constructor inflates the voice button layout into this frame.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welvetro.mindor.R;

/**
 * Floating voice button shown over the home screen.
 */
public class MyVoiceCustomView extends FrameLayout {

    public MyVoiceCustomView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_float_voice, this);
    }
}
