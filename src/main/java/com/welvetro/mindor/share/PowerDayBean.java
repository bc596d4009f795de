package com.welvetro.mindor.share;

import java.util.List;

/**
 * A day's power use by hour, with its totals; numbers are decimals kept as text.
 */
public class PowerDayBean {
    /**
     * Every field is null until parsed. list holds one entry per hour, identified by dayHourTime.
     */
    public DataDTO data;

    public static class DataDTO {
        public String max;
        public String min;
        public String avg;
        public String sum;
        public List<ListDTO> list;

        public static class ListDTO {
            public String dayHourTime;
            public String power;
        }
    }
}
