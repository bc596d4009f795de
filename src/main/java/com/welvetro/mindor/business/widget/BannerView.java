/*
 * setData installs a new adapter over the caller's list each time it is called. Each page is the
 * list's own View object, which also serves as its key, so isViewFromObject is an identity check.
 * Pages are attached to the pager when instantiated and detached when destroyed.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pager over a fixed list of ready-made page views.
 */
public class BannerView extends ViewPager {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(final List<View> views) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same View instance is attached each time its page is created. Adding a View
                // that still has a parent throws, so this relies on destroyItem having removed it.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
