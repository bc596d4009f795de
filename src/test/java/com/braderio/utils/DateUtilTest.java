package com.braderio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void durations() {
        assertEquals(5400000L, DateUtil.getHHmmMs("01:30"));
        assertEquals("01:02:03", DateUtil.formatTime(3723999L));
        assertEquals("1小时35分钟", DateUtil.getHourMin(95));
    }

    @Test
    public void dates() throws Exception {
        long may7 = DateUtil.covertToMill("2023-05-07", "yyyy-MM-dd");
        assertEquals("2023-05-07 00:00", DateUtil.covert(may7, "yyyy-MM-dd HH:mm"));
        assertEquals("周日", DateUtil.weekByDate("2023-05-07 10:00"));
        assertEquals(3, DateUtil.differentDaysByMillisecond(new Date(may7), new Date(may7 + 3 * 86400000L + 1000)));
        long today = DateUtil.covertToMill(DateUtil.covert(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
        assertEquals(DateUtil.covert(today - 86400000L, "yyyy-MM-dd"), DateUtil.getDistanceDate(-1).substring(0, 10));
    }
}
