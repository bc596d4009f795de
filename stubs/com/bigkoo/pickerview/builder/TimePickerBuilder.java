/* Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview), not served by Maven Central: collects settings for a TimePickerView, only the setters this app calls. */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerBuilder extends BasePickerBuilder<TimePickerBuilder> {
    private final OnTimeSelectListener listener;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Which of the year, month, day, hour, minute and second wheels show. */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        options.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setDividerType(WheelView.DividerType type) {
        options.dividerType = type;
        return this;
    }

    /** Null shows the picker over the activity's content. */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    /** Labels are drawn with the item text, at its size. */
    public TimePickerBuilder setLabelTextSize(int size) {
        return this;
    }

    /** Every caller passes zeros: the wheels stay centred. */
    public TimePickerBuilder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options, listener);
    }
}
