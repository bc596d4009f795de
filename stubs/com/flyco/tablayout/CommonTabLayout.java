/* Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout), not served by Maven Central: icon-over-title tabs from CustomTabEntity items, optionally switching fragments in a container, only the members this app calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends TabRow {
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rebuilds the tabs (new icons and titles), keeping the selected one. */
    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        removeAllViews();
        for (CustomTabEntity tab : tabs) addTab(tab.getTabTitle());
        setCurrentTab(Math.max(0, Math.min(getCurrentTab(), tabs.size() - 1)));
    }

    /** The tabs switch these fragments, added to the container once and shown one at a time. */
    public void setTabData(ArrayList<CustomTabEntity> tabs, FragmentActivity activity, int containerId, ArrayList<Fragment> fragments) {
        fragmentManager = activity.getSupportFragmentManager();
        this.fragments = fragments;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment f : fragments) ft.add(containerId, f).hide(f);
        ft.commit();
        setTabData(tabs);
    }

    @Override
    void onTabState(int position, boolean selected) {
        CustomTabEntity tab = tabs.get(position);
        ((TextView) getChildAt(position)).setCompoundDrawablesWithIntrinsicBounds(null,
                selected ? tab.getTabSelectedIcon() : tab.getTabUnselectedIcon(), null, null);
        if (fragments == null) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (selected) ft.show(fragments.get(position));
        else ft.hide(fragments.get(position));
        ft.commit();
    }

    public void setTextSelectColor(int color) {
        selectColor = color;
        setCurrentTab(getCurrentTab());
    }

    public void setTextUnselectColor(int color) {
        unselectColor = color;
        setCurrentTab(getCurrentTab());
    }
}
