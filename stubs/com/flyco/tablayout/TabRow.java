/* Part of the FlycoTabLayout stand-in (com.flyco.tablayout), not served by Maven Central: the row of text tabs SlidingTabLayout and CommonTabLayout share, with the selected tab and the select callback. */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public abstract class TabRow extends LinearLayout {
    int selectColor = 0xFF0091FF;
    int unselectColor = 0xFF979797;
    private int current;
    private OnTabSelectListener listener;

    TabRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView addTab(CharSequence title) {
        int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> {
            if (position == current) {
                if (listener != null) listener.onTabReselect(position);
                return;
            }
            setCurrentTab(position);
            if (listener != null) listener.onTabSelect(position);
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    /**
     * Selection shows only through text colour and onTabState; no indicator is drawn under the
     * tab, unlike FlycoTabLayout's layouts, which draw one.
     */
    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? selectColor : unselectColor);
            onTabState(i, i == current);
        }
    }

    public int getCurrentTab() {
        return current;
    }

    void onTabState(int position, boolean selected) {
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
