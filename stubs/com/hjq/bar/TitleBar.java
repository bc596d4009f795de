/* Stand-in for TitleBar (com.hjq.bar), not served by Maven Central: a FrameLayout with a left item (leftIcon), centred title and right item (rightTitle) from its attributes (res/values/attrs_titlebar_hjq.xml), only the members this app calls. */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvetro.mindor.R;

public class TitleBar extends FrameLayout {
    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        TextView left = item(null, Gravity.START | Gravity.CENTER_VERTICAL);
        left.setCompoundDrawablesWithIntrinsicBounds(a.getResourceId(R.styleable.TitleBar_leftIcon, 0), 0, 0, 0);
        left.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        // The title gets no click listener in this stub, whereas TitleBar reports taps on its
        // title through the listener's onTitleClick.
        item(a.getString(R.styleable.TitleBar_title), Gravity.CENTER).setTextSize(18);
        item(a.getString(R.styleable.TitleBar_rightTitle), Gravity.END | Gravity.CENTER_VERTICAL).setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
        a.recycle();
    }

    private TextView item(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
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
