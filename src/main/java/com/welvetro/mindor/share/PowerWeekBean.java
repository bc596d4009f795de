package com.welvetro.mindor.share;

import java.util.List;

/**
 * The last seven days' power use, with its totals; numbers are decimals kept as text.
 */
public class PowerWeekBean {
    /**
     * sevenSumAvg carries the totals and sevenDataList one sum per dayTime. Every level is null
     * until parsed, so check each before use.
     */
    public DataBean data;

    public static class DataBean {
        public SevenSumAvgBean sevenSumAvg;
        public List<SevenDataListBean> sevenDataList;

        public static class SevenSumAvgBean {
            public String max;
            public String min;
            public String avg;
            public String sum;
        }

        public static class SevenDataListBean {
            public String dayTime;
            public String sum;
        }
    }
}
