/* Stand-in for CalendarView (com.haibin.calendarview), not served by Maven Central: a small working month view (six WeekView rows) with a one-week mode, schemes, range and the listeners this app uses. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * Shows a month as six rows of seven days, starting at the Sunday on or before the 1st, plus a
 * one-week row around the selected day. Setting the range, the schemes, the selection or the shown
 * month rebuilds every row through refresh. Before select stores a day and fires onCalendarSelect,
 * it compares the day's yyyyMMdd key against the range and then asks the intercept listener.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final LinearLayout monthView;
    private final WeekView weekView;
    private final WeekView[] monthRows = new WeekView[6];
    private final Calendar today = day(java.util.Calendar.getInstance());
    private Calendar selected = today;
    private int shownYear = today.getYear();
    private int shownMonth = today.getMonth();
    private String minDay = "00000000";
    private String maxDay = "99991231";
    private Map<String, Calendar> schemes;
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = (int) (46 * getResources().getDisplayMetrics().density);
        monthView = new LinearLayout(context);
        monthView.setOrientation(VERTICAL);
        for (int i = 0; i < monthRows.length; i++) {
            monthRows[i] = attach(new DefaultRow(context));
            monthView.addView(monthRows[i], new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekView = attach(createWeekView(context, attrs));
        weekView.setVisibility(GONE);
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        refresh();
    }

    /** The layout attribute app:week_view names a WeekView subclass, as in the original library. */
    private static WeekView createWeekView(Context context, AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (!"week_view".equals(attrs.getAttributeName(i))) continue;
            try {
                return (WeekView) Class.forName(attrs.getAttributeValue(i)).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return new DefaultRow(context);
    }

    private WeekView attach(WeekView view) {
        view.calendarView = this;
        return view;
    }

    /**
     * Returns a plain vertical LinearLayout of rows, not the library's MonthViewPager. There is no
     * paging or swiping, so scrollToPre and scrollToNext only refill the same rows.
     */
    public View getMonthViewPager() { return monthView; }

    public View getWeekViewPager() { return weekView; }

    public int getCurYear() { return today.getYear(); }

    public int getCurMonth() { return today.getMonth(); }

    public int getCurDay() { return today.getDay(); }

    public Calendar getSelectedCalendar() { return selected; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { selectListener = listener; }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) { interceptListener = listener; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { monthChangeListener = listener; }

    public void setOnYearChangeListener(OnYearChangeListener listener) { yearChangeListener = listener; }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minDay = day(minYear, minMonth, minDay).toString();
        this.maxDay = day(maxYear, maxMonth, maxDay).toString();
        refresh();
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes;
        refresh();
    }

    public void scrollToPre() { showMonth(shownYear, shownMonth - 1); }

    public void scrollToNext() { showMonth(shownYear, shownMonth + 1); }

    /**
     * smoothScroll is ignored, so the jump is always immediate.
     */
    public void scrollToCurrent(boolean smoothScroll) {
        selected = today;
        showMonth(today.getYear(), today.getMonth());
        if (selectListener != null) selectListener.onCalendarSelect(today, false);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        Calendar target = day(year, month, day);
        if (invokeListener) {
            select(target, false);
            return;
        }
        selected = target;
        showMonth(year, month);
    }

    /**
     * Unlike the library, this opens no year picker. It only shows the same month in the given
     * year and reports onYearChange.
     */
    public void showYearSelectLayout(int year) {
        showMonth(year, shownMonth);
        if (yearChangeListener != null) yearChangeListener.onYearChange(year);
    }

    boolean hasScheme(Calendar day) {
        return schemes != null && schemes.containsKey(day.toString());
    }

    boolean isSelected(Calendar day) {
        return day.toString().equals(selected.toString());
    }

    void select(Calendar day, boolean isClick) {
        String key = day.toString();
        if (key.compareTo(minDay) < 0 || key.compareTo(maxDay) > 0) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(day);
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, isClick);
            return;
        }
        selected = day;
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) showMonth(day.getYear(), day.getMonth());
        else refresh();
        if (selectListener != null) selectListener.onCalendarSelect(day, isClick);
    }

    private void showMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        shownYear = c.get(java.util.Calendar.YEAR);
        shownMonth = c.get(java.util.Calendar.MONTH) + 1;
        refresh();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(shownYear, shownMonth);
    }

    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DATE, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (WeekView row : monthRows) fillWeek(row, c);
        c.clear();
        c.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        c.add(java.util.Calendar.DATE, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        fillWeek(weekView, c);
    }

    private static void fillWeek(WeekView row, java.util.Calendar c) {
        row.days.clear();
        for (int i = 0; i < 7; i++) {
            row.days.add(day(c));
            c.add(java.util.Calendar.DATE, 1);
        }
        row.invalidate();
    }

    private static Calendar day(java.util.Calendar c) {
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private static class DefaultRow extends WeekView {
        DefaultRow(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            boolean inMonth = calendar.getMonth() == calendarView.shownMonth;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine,
                    isSelected ? mSelectTextPaint : inMonth ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
