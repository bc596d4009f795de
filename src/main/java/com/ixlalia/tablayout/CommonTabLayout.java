/*
 * Builds a horizontal row of equal-width tabs from CustomTabEntity data. setTabData rebuilds one
 * weighted TextView per entry, then styles them through setCurrentTab, which colours the selected
 * title and swaps each tab's top icon. currentTab is shared by the click handlers and
 * setCurrentTab. Tapping another tab selects it and then notifies the listener, while tapping the
 * current tab only reports a reselect.
 */
package com.ixlalia.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.tablayout.listener.CustomTabEntity;
import com.ixlalia.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equal tabs, each an icon over its title; the selected tab shows its selected icon and
 * colour. Tapping another tab selects it, tapping the selected one reports a reselect.
 */
public class CommonTabLayout extends LinearLayout {
    private static final int SELECT_COLOR = 0xFF0091FF;
    private static final int UNSELECT_COLOR = 0xFF979797;
    /**
     * Must hold one entry per child view, because setCurrentTab indexes it by child position.
     */
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into an effectively final local so each lambda captures its own tab index.
            int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                    return;
                }
                // The styles change before the listener runs, so getCurrentTab already returns the
                // new position inside onTabSelect.
                setCurrentTab(position);
                if (listener != null) listener.onTabSelect(position);
            });
            tab.setOnLongClickListener(v -> {
                if (listener != null) listener.onTabLongClick(position);
                // The long press is consumed only when a listener exists; without one, the default
                // long-press handling continues.
                return listener != null;
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the previous selection when it still exists and otherwise clamps it. For example,
        // currentTab 4 with three new tabs selects 2, and an empty list gives max(0, -1) = 0 with
        // no children to style.
        setCurrentTab(Math.max(0, Math.min(currentTab, tabs.size() - 1)));
    }

    public void setCurrentTab(int position) {
        // Neither range-checked nor reported to the listener; a position with no tab leaves every
        // tab unselected.
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? SELECT_COLOR : UNSELECT_COLOR);
            CustomTabEntity entity = tabs.get(i);
            // The icon goes above the text at its intrinsic size; 0 leaves that slot without a
            // drawable.
            tab.setCompoundDrawablesWithIntrinsicBounds(0,
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
