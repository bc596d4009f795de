/* Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), not served by Maven Central: text tabs made from a ViewPager's page titles, kept in step with its pages, only the members this app calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends TabRow {
    private ViewPager pager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        // A pager without an adapter throws NullPointerException here; the library checks first
        // and throws IllegalStateException.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) addTab(pager.getAdapter().getPageTitle(i));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != getCurrentTab()) setCurrentTab(position);
            }
        });
        setCurrentTab(pager.getCurrentItem());
    }

    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        if (pager != null) pager.setCurrentItem(position);
    }

    /** Equal widths, or each tab as wide as its title. */
    public void setTabSpaceEqual(boolean equal) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = equal ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = equal ? 1 : 0;
            getChildAt(i).setPadding(equal ? 0 : 30, 0, equal ? 0 : 30, 0);
        }
        requestLayout();
    }
}
