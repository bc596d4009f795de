/* Stand-in for DynamicPagerIndicator (com.kcrason.dynamicpagerindicatorlibrary), not served by Maven Central: a small working tab strip for a ViewPager (titles from the adapter, a line under the current tab), only the members this app calls. */
package com.kcrason.dynamicpagerindicatorlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class DynamicPagerIndicator extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private float offset;

    public DynamicPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Colours are fixed in this stub, while DynamicPagerIndicator reads the tab text and
        // indicator line colours from its XML attributes.
        paint.setColor(Color.parseColor("#0091FF"));
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int index = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dynamicScrollIndicator(position, positionOffset);
            }
        });
        dynamicScrollIndicator(pager.getCurrentItem(), 0);
    }

    public void dynamicScrollIndicator(int position, float positionOffset) {
        this.position = position;
        this.offset = positionOffset;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.parseColor("#0091FF") : Color.GRAY);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(position);
        if (tab == null) return;
        // The line slides at full tab width in this stub, whereas the library's dynamic mode
        // stretches and shrinks it between tabs while paging.
        float left = tab.getLeft() + tab.getWidth() * offset;
        float thickness = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - thickness, left + tab.getWidth(), getHeight(), paint);
    }
}
