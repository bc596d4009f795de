package com.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    @Test
    public void periodsOverlap() {
        assertTrue(MyUtils.isEffectiveDate("08:00", "12:00", "11:00", "13:00", "HH:mm"));
        assertFalse(MyUtils.isEffectiveDate("08:00", "10:00", "10:30", "13:00", "HH:mm"));
        // the sleep period 22:00-07:00 runs past midnight
        assertTrue(MyUtils.isEffectiveDate("06:00", "08:00", "22:00", "07:00", "HH:mm"));
        assertFalse(MyUtils.isEffectiveDate("08:00", "21:00", "22:00", "07:00", "HH:mm"));
        assertFalse(MyUtils.isEffectiveDate("", "", "22:00", "07:00", "HH:mm"));
    }

    @Test
    public void countdownRunsIntoPeriod() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 30);
        String created = String.valueOf(c.getTimeInMillis());
        assertTrue(MyUtils.isDelayContain(created, "01:00", "22:00", "07:00"));
        assertFalse(MyUtils.isDelayContain(created, "00:20", "22:00", "07:00"));
        assertTrue(MyUtils.isDelayContain(created, "03:00", "00:00", "01:00"));
    }
}
