/* Stand-in for TitleBar (com.hjq.bar), not served by Maven Central: a FrameLayout with a left item, a centred title and a right item, each clickable, only the members this app calls. */
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        item(Gravity.START | Gravity.CENTER_VERTICAL).setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        item(Gravity.CENTER).setTextSize(18);
        item(Gravity.END | Gravity.CENTER_VERTICAL).setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
    }

    private TextView item(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
