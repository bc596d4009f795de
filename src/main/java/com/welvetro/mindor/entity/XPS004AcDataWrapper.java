/*
 * Models a response envelope made of an integer code, a message and a data payload. The payload
 * gathers one device's countdown, sleep, timing-list and entity records, plus flags and hint
 * strings about them. Every field is public and mutable with no logic, so callers read the nested
 * records directly. The countdown record type is also reused as the whole payload of the separate
 * delay response.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.List;

public class XPS004AcDataWrapper {

    public DataDTO data;
    public Integer code;
    public String message;

    /**
     * Any nested record may be left null. Callers need to null-check each one before reading its
     * fields.
     */
    public static class DataDTO {

        public CountdownEntityDTO countdownEntity;
        public String timeHint;
        public Boolean isSleep;
        public EntityDTO entity;
        public Boolean isCountdown;
        public SleepEntityDTO sleepEntity;
        /**
         * Unlike the Boolean flags around it, isWorking is a primitive and reads false when never
         * set. The boxed flags stay null in that case, and unboxing them throws
         * NullPointerException.
         */
        public boolean isWorking;
        public String countdownHint;
        /**
         * timingList stays null, not an empty list, until something assigns it. Iterating it
         * without a null check can throw.
         */
        public List<TimingListDTO> timingList;
        public Boolean isTiming;

        /**
         * This type and EntityDTO implement Serializable, but SleepEntityDTO and TimingListDTO do
         * not. Java serialization of a graph that holds the latter two would fail.
         */
        public static class CountdownEntityDTO implements Serializable {

            public Integer airPartnerId;
            public String productId;
            public String equipmentId;
            public String matchCode;
            public String executeTime;
            public String executeTimePoint;
            public String createTime;
            public Integer switchStatus;
        }

        public static class EntityDTO implements Serializable {

            public Integer id;
            public String userId;
            public String equipmentId;
            public String productId;
            public String matchCode;
            public String createTime;
            public String airName;
            public String operateCode;
            public Integer coldStatus;
            public String room;
            public Integer workStatus;
            public String equipmentName;
            public Integer showScreen;
            public String matchName;
        }

        public static class SleepEntityDTO {

            public Integer airPartnerId;
            public String equipmentId;
            public String matchCode;
            public String temperatureTimeItems;
            public Integer windSpeed;
            public Integer mode;
            public Integer windDirection;
            public Integer state;
            public String week;
            public String startTime;
            public String endTime;
            public Integer delayTime;
            public Integer delayOperate;
            public String executeTimeGroups;

            /**
             * String fields print inside single quotes and numbers print bare. For example, a null
             * week shows as week='null' and a null mode shows as mode=null.
             */
            @Override
            public String toString() {
                return "SleepEntityDTO{" + "airPartnerId=" + airPartnerId + ", equipmentId='" + equipmentId + '\'' + ", matchCode='" + matchCode + '\'' + ", temperatureTimeItems='" + temperatureTimeItems + '\'' + ", windSpeed=" + windSpeed + ", mode=" + mode + ", windDirection=" + windDirection + ", state=" + state + ", week='" + week + '\'' + ", startTime='" + startTime + '\'' + ", endTime='" + endTime + '\'' + ", delayTime=" + delayTime + ", delayOperate=" + delayOperate + ", executeTimeGroups='" + executeTimeGroups + '\'' + '}';
            }
        }

        public static class TimingListDTO {

            public Integer id;
            public Integer airPartnerId;
            public String productId;
            public String equipmentId;
            public String matchCode;
            public String startTime;
            public String endTime;
            public String createTime;
            public Integer state;

            public Integer startState;

            public Integer endState;
            public String weeks;

        }
    }
}
