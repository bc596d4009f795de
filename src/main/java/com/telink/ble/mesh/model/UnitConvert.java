package com.telink.ble.mesh.model;

import java.util.TimeZone;

/**
 * Unit conversions for mesh messages.
 */
public class UnitConvert {
    private static final int QUARTER_HOUR_MILLIS = 15 * 60 * 1000;

    /**
     * The local time zone's current offset from UTC in 15-minute steps, e.g. 32 for UTC+8.
     */
    public static int getZoneOffset() {
        // Uses the offset at this moment, so daylight saving changes the result; e.g. UTC+5:45
        // gives 23.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / QUARTER_HOUR_MILLIS;
    }
}
