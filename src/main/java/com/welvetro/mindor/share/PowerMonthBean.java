package com.welvetro.mindor.share;

import java.util.List;

/**
 * The last thirty days' power use, with its totals; numbers are decimals kept as text.
 */
public class PowerMonthBean {
    /**
     * thirtyDay carries the totals and thirtyDayData one sum per dayTime. Any level is null when
     * the reply lacks it.
     */
    public DataBean data;

    public static class DataBean {
        public ThirtyDayBean thirtyDay;
        public List<ThirtyDayDataBean> thirtyDayData;

        public static class ThirtyDayBean {
            public String max;
            public String min;
            public String avg;
            public String sum;
        }

        public static class ThirtyDayDataBean {
            public String dayTime;
            public String sum;
        }
    }
}
