package com.braderio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting in the device's time zone.
 */
public class DateUtil {
    public static final String TIME = "HH:mm";
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    public static String covert(long millis, String pattern) {
        // A new formatter is made per call, because SimpleDateFormat cannot be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static long covertToMill(String date, String pattern) throws ParseException {
        // Throws ParseException when no leading part of date matches. Text after the match is
        // ignored.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
    }

    /**
     * A countdown length "HH:mm" in milliseconds: "01:30" gives 5400000.
     */
    public static long getHHmmMs(String hhmm) {
        String[] parts = hhmm.split(":");
        // Without a colon this throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        return (Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim())) * MINUTE;
    }

    /**
     * A time left in milliseconds as "HH:mm:ss".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Hours do not wrap at 24: 90000000 gives "25:00:00". Milliseconds below a second are
        // dropped.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A time left in minutes as hours and minutes: 95 gives "1小时35分钟".
     */
    public static String getHourMin(int minutes) {
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    /**
     * The date the given number of days from today (negative for the past), as "yyyy-MM-dd HH:mm".
     */
    public static String getDistanceDate(int days) {
        // days times DAY is a long product and cannot overflow int. A day counts as 24 hours, so
        // across a daylight-saving change the clock time shifts by an hour.
        return covert(System.currentTimeMillis() + days * DAY, "yyyy-MM-dd HH:mm");
    }

    /**
     * Whole days from date1 to date2.
     */
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // Truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1.
        return (int) ((date2.getTime() - date1.getTime()) / DAY);
    }

    /**
     * The weekday of a "yyyy-MM-dd..." date, "周一" to "周日"; "" when it cannot be read.
     */
    public static String weekByDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            // DAY_OF_WEEK is 1 for Sunday, so index 0 of the table is "日".
            return "周" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
        } catch (ParseException e) {
            return "";
        }
    }
}
