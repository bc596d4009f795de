package com.welvetro.mindor.entity;

/**
 * The CO alarm setting of a gas sensor: buzzer on (1) or off, warning threshold, and the operate
 * choice 0 none, 1 open, 2 close.
 */
public class CoByCode {
    public DataBean data;

    public static class DataBean {
        /**
         * Identify the sensor that this alarm setting belongs to.
         */
        public String productId;
        public String equipmentId;
        public int hummerState;
        public int warnValue;
        public int operate;
    }
}
