package com.welvetro.mindor.share;

/**
 * Today's power use of a plug; sum is a decimal kept as text so rounding stays exact.
 */
public class PowerTodayBean {
    /**
     * Reading sum goes through data and then sumAvg, and each is null until parsed.
     */
    public DataBean data;

    public static class DataBean {
        public SumAvgBean sumAvg;
    }

    public static class SumAvgBean {
        public String sum;
    }
}
