/* Stand-in for CommonTitleBar (com.wuhenzhizao.titlebar), not served by Maven Central: minimal copy for
   TitleBarActivity to compile; replaced by the title-bar stub at merge. */
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTitleBar extends RelativeLayout {
    private final ImageButton leftImageButton;
    private final TextView centerTextView;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftImageButton = new ImageButton(context);
        addView(leftImageButton);
        centerTextView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }
}
