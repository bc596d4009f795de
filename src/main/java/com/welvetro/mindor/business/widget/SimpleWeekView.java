/*
 * Draws one week row of the calendar, one cell per day. Each cell shows its day number, and the
 * selected day also gets a circle behind its number. Cell sizes, the text baseline and the paints
 * come from the base class, and onPreviewHook sets the radius before drawing.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {

    private int mRadius;

    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Radius is two fifths of the smaller cell side, with integer division first: a 98 by 120
        // cell gives 98 / 5 = 19, then 19 * 2 = 38.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // The circle is centred in the cell that starts at horizontal offset x and is placed
        // halfway down the row.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
    }


    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        // A day without a scheme uses the other-month paint even when selected. Only scheme days
        // switch between the selected and current-month paints.
        if (!hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    isSelected ? mSelectTextPaint : mCurMonthTextPaint);
        }

    }

}
