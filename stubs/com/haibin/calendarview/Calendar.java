/* Stand-in for CalendarView (com.haibin.calendarview), not served by Maven Central: one day (1-based month) with its optional scheme mark, only the members this app calls. */
package com.haibin.calendarview;

import java.util.Locale;

/**
 * Identity equals here; the library's Calendar compares year, month and day.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    public int getSchemeColor() { return schemeColor; }

    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }

    public String getScheme() { return scheme; }

    public void setScheme(String scheme) { this.scheme = scheme; }

    /** yyyyMMdd, the key of the scheme map given to CalendarView.setSchemeDate. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
