/*
 * Serializable pair of a date string and a value string, with helpers that return either one as a
 * float. The date is read as yyyy-MM-dd HH:mm. The hour and day helpers cut fixed character
 * positions, while the week and month helpers parse the whole date and compare it with the current
 * time.
 */
package com.welvetro.mindor.entity;

import com.braderio.utils.DateUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateValue implements Serializable {
    private String date;
    private String value;

    public DateValue(String date, String value) {
        this.date =date;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getValue() {
        // An empty value gives 0. A null value throws NullPointerException, and a non-numeric
        // value throws NumberFormatException.
        return value.isEmpty() ? 0f : Float.valueOf(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getHourFloat() {
        // substring(14, 16) takes the minute field of yyyy-MM-dd HH:mm, so a string ending in
        // 13:45 gives 45. A string shorter than 16 characters throws.
        return Float.valueOf(date.substring(14, 16));
    }

    public float getDayFloat() {
        // substring(11, 13) takes the hour field, so a string ending in 13:45 gives 13.
        return Float.valueOf(date.substring(11, 13));
    }

    public float getWeekFloat() {
        // Returns the DateUtil day difference between the stored date and now. A parse failure,
        // such as a date that does not match the pattern, returns 0 through the catch.
        String now = DateUtil.covert(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d1 = format.parse(now);
            Date d2 = format.parse(date);
            return DateUtil.differentDaysByMillisecond(d2, d1);
        } catch (Exception e) {
            return 0;
        }
    }

    public float getMonthFloat() {
        // Follows exactly the same steps as getWeekFloat, so both methods return the same value
        // for a given date.
        String now = DateUtil.covert(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d1 = format.parse(now);
            Date d2 = format.parse(date);
            return DateUtil.differentDaysByMillisecond(d2, d1);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "DateValue{" +
                "date='" + date + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
