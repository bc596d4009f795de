package com.ixlalia.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread-message badge: white text on a red rounded background with an optional white outline
 * (see UnreadMsgUtils, which sizes it).
 */
public class MsgView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(0xFFF43530);
        // A radius far larger than any badge height gives fully rounded ends, so the badge is a
        // pill or a circle.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /** Outline width in dp. */
    public void setStrokeWidth(int width) {
        // Converted to pixels and truncated, e.g. 1 dp at density 2.75 gives 2 px.
        background.setStroke((int) (width * getResources().getDisplayMetrics().density), Color.WHITE);
    }
}
