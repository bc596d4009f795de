/* Stand-in for CalendarView (com.haibin.calendarview), not served by Maven Central: a row of seven days that app subclasses draw through the hooks below; a tap selects the day. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class WeekView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    /**
     * These paints get fixed colours and a 14sp text size in this stub, while CalendarView sets
     * them from the colours and text sizes configured on the calendar.
     */
    protected final Paint mCurMonthTextPaint = textPaint(Color.BLACK);
    protected final Paint mOtherMonthTextPaint = textPaint(Color.parseColor("#ffbbbbbb"));
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mSelectedPaint = fillPaint(Color.parseColor("#0091FF"));
    protected final Paint mSchemePaint = fillPaint(Color.parseColor("#0091FF"));

    final List<Calendar> days = new ArrayList<>();
    CalendarView calendarView;

    public WeekView(Context context) {
        super(context);
    }

    protected void onPreviewHook() {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        if (calendarView == null) return;
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = calendarView.hasScheme(day);
            boolean selected = calendarView.isSelected(day);
            boolean drawScheme = !selected || onDrawSelected(canvas, day, x, hasScheme);
            if (hasScheme && drawScheme) onDrawScheme(canvas, day, x);
            onDrawText(canvas, day, x, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift selects the day under it in this stub, with no long-press handling and
        // no check against a date range set on the calendar, both of which CalendarView applies.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() * 7 / getWidth());
            if (index >= 0 && index < days.size()) calendarView.select(days.get(index), true);
        }
        return true;
    }

    private Paint textPaint(int color) {
        Paint paint = fillPaint(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }
}
