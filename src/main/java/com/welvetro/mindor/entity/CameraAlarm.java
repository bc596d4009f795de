package com.welvetro.mindor.entity;

/**
 * Field names are capitalized to match the JSON keys exactly.
 */
public class CameraAlarm {

    /**
     * AlarmInfo : {"Channel":0,"Event":"BodyDetect","StartTime":"2018-08-11 15:01:32","Status":"Start"}
     * Name : Alarm
     */

    public AlarmInfo AlarmInfo;

    public static class AlarmInfo {
        /**
         * Channel : 0
         * Event : BodyDetect
         * StartTime : 2018-08-11 15:01:32
         * Status : Start
         */

        public int Channel;
        public String Event;
        public String StartTime;
        public String Status;

    }

    public String Name;

}
