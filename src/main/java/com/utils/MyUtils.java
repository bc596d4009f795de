package com.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyUtils {
    private static final int DAY_MINUTES = 24 * 60;
    private static final long WAIT_MS = 1000;

    /**
     * Blinks aniView while a switch command is on its way, and keeps clickView from taking another
     * tap until then.
     */
    public static void setWaiteAni(View aniView, View clickView) {
        Animation blink = new AlphaAnimation(1f, 0.3f);
        // Each half of the blink takes half of WAIT_MS, and one reverse repeat brings it back, so
        // the blink lasts as long as clickView stays disabled.
        blink.setDuration(WAIT_MS / 2);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(1);
        aniView.startAnimation(blink);
        clickView.setEnabled(false);
        clickView.postDelayed(() -> clickView.setEnabled(true), WAIT_MS);
    }

    /**
     * Whether two daily periods overlap, each given by start and end times in the pattern; a period
     * whose end is before its start runs past midnight. Shared end points count as overlap. False
     * when a time cannot be read.
     */
    public static boolean isEffectiveDate(String start1, String end1, String start2, String end2, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            Calendar c = Calendar.getInstance();
            int[] m = new int[4];
            String[] times = {start1, end1, start2, end2};
            for (int i = 0; i < 4; i++) {
                c.setTime(format.parse(times[i]));
                // Only hour and minute are kept, so any date in the pattern plays no part.
                // Example: "22:30" gives 1350.
                m[i] = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            }
            return overlap(m[0], m[1], m[2], m[3]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether a countdown created at createTime (epoch milliseconds) and lasting executeTime
     * ("HH:mm") runs into the daily period start to end ("HH:mm").
     */
    public static boolean isDelayContain(String createTime, String executeTime, String start, String end) {
        try {
            Calendar c = Calendar.getInstance();
            // The creation time is read in the device's default time zone.
            c.setTimeInMillis(Long.parseLong(createTime));
            int from = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            String[] hm = executeTime.split(":");
            // The end wraps past midnight. Example: created at 23:00 (1380) with "02:00" gives
            // (1380 + 120) % 1440 = 60. A length of a full day or more wraps to less.
            int to = (from + Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) % DAY_MINUTES;
            return overlap(from, to, minutes(start), minutes(end));
        } catch (Exception e) {
            return false;
        }
    }

    private static int minutes(String hhmm) {
        String[] hm = hhmm.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** Overlap of two periods on the 24-hour clock, in minutes of the day. */
    private static boolean overlap(int s1, int e1, int s2, int e2) {
        int[][] a = split(s1, e1);
        int[][] b = split(s2, e2);
        for (int[] x : a) {
            for (int[] y : b) {
                // The ends count as inside, so 08:00–09:00 and 09:00–10:00 overlap.
                if (x[0] <= y[1] && y[0] <= x[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[][] split(int start, int end) {
        if (start <= end) {
            return new int[][]{{start, end}};
        }
        // A period past midnight becomes two. Example: 22:00–02:00 gives {1320, 1440} and {0,
        // 120}.
        return new int[][]{{start, DAY_MINUTES}, {0, end}};
    }

    /**
     * A play position in milliseconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String stringForTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Example: 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The int as four bytes, least significant first.
     */
    public static byte[] intToByteArray2(int value) {
        // Example: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
