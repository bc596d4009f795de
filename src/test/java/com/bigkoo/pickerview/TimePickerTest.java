package com.bigkoo.pickerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.welvetro.mindor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    @Test
    public void returnDataDeliversTheWheelsTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] chosen = new Date[1];
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> chosen[0] = date)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setDate(new GregorianCalendar(2021, Calendar.MARCH, 5, 10, 20))
                .build();
        picker.show();
        ((WheelView) activity.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) activity.findViewById(R.id.min)).setCurrentItem(45);
        picker.returnData();
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 5, 7, 45).getTime(), chosen[0]);
    }
}
