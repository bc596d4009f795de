/*
 * Wraps a single XPSAirSleepBean under an Integer code and a message. The nested bean is a flat
 * set of public fields: times, week and item groups as strings, and mode, speeds and direction as
 * Integers.
 */
package com.welvetro.mindor.business.plug.xps004;

public class XPSAirSleepWrapper {

    public Integer code;
    public String message;
    public XPSAirSleepBean data;

    public static class XPSAirSleepBean {

        public Integer delayTime;
        public String endTime;
        public String executeTimeGroups;
        public String matchCode;
        public Integer delayOperate;
        public String temperatureTimeItems;
        public Integer airPartnerId;
        public Integer state;
        public Integer windSpeed;
        public Integer mode;
        public String startTime;
        public String week;
        public String equipmentId;
        public Integer windDirection;
    }
}
