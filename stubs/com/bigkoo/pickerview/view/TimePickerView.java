/* Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), not served by Maven Central: year/month/day/hour/minute/second wheels (ids R.id.year ... R.id.second) started at the builder's date; returnData() hands the date they show to the OnTimeSelectListener. */
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.welvetro.mindor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int[] FIRST = {1900, 1, 1, 0, 0, 0};
    private static final int[] LAST = {2100, 12, 31, 23, 59, 59};
    private final OnTimeSelectListener listener;
    /** The builder's date, field by field; it stands in for wheels the layout lacks. */
    private final int[] start = new int[6];

    public TimePickerView(PickerOptions options, OnTimeSelectListener listener) {
        super(options, IDS);
        this.listener = listener;
        Calendar c = options.date != null ? options.date : Calendar.getInstance();
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int i = 0; i < 6; i++) {
            start[i] = c.get(fields[i]) + (i == 1 ? 1 : 0);
            if (wheels[i] == null) continue;
            wheels[i].setItems(range(FIRST[i], i == 2 ? daysInMonth(start[0], start[1]) : LAST[i]));
            wheels[i].setCurrentItem(start[i] - FIRST[i]);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null && wheels[2] != null) {
                wheels[i].setOnItemSelectedListener(index -> wheels[2].setItems(range(1, daysInMonth(value(0), value(1)))));
            }
        }
        customize();
    }

    private static List<String> range(int first, int last) {
        List<String> items = new ArrayList<>();
        for (int v = first; v <= last; v++) items.add(String.format(Locale.ROOT, first >= 1900 ? "%d" : "%02d", v));
        return items;
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int value(int i) {
        return wheels[i] != null ? FIRST[i] + wheels[i].getCurrentItem() : start[i];
    }

    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        if (listener != null) listener.onTimeSelect(c.getTime(), content);
    }
}
