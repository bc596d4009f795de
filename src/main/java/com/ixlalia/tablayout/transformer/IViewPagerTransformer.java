/*
 * Marker type: a ViewPager page transformer that adds no methods of its own.
 */
package com.ixlalia.tablayout.transformer;

import androidx.viewpager.widget.ViewPager;

public interface IViewPagerTransformer extends ViewPager.PageTransformer {
}
