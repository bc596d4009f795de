/*
 * Wraps the air conditioner's sleep-mode settings: the schedule window, week, state, mode, delay,
 * wind and the temperature curve. Only the inner bean is Serializable. It exposes public fields
 * alongside its setters, so callers may read the fields directly; getters exist only for the start
 * time, end time and state.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * The air conditioner's sleep mode. state 1 is on; temperatureTimeItems is a JSON list of
 * AirSleepNode kept as a string.
 */
public class AirSleepWrapper {
    private AirSleepBean data;

    public AirSleepBean getData() {
        return data;
    }

    public static class AirSleepBean implements Serializable {
        public int remoteControlId;
        public String startTime;
        public String endTime;
        public String week;
        /**
         * Unlike the int fields, state is boxed, so it is null when not set. Unboxing it in that
         * case throws.
         */
        public Integer state;
        public int mode;
        public int delayTime;
        public int delayOperate;
        public int windSpeed;
        public int windDirection;
        /**
         * Parse this string into AirSleepNode items before reading the curve, and serialise the
         * items back into a string before passing it to setTemperatureTimeItems.
         */
        public String temperatureTimeItems;

        public void setRemoteControlId(int remoteControlId) {
            this.remoteControlId = remoteControlId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setDelayTime(int delayTime) {
            this.delayTime = delayTime;
        }

        public void setDelayOperate(int delayOperate) {
            this.delayOperate = delayOperate;
        }

        public void setWindSpeed(int windSpeed) {
            this.windSpeed = windSpeed;
        }

        public void setWindDirection(int windDirection) {
            this.windDirection = windDirection;
        }

        public void setTemperatureTimeItems(String temperatureTimeItems) {
            this.temperatureTimeItems = temperatureTimeItems;
        }
    }
}
