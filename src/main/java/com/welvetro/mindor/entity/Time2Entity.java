/*
 * Serializable timer record with fifteen public String fields: ids, open and close times and their
 * flags, repeat settings, the remaining time and a state. Even flag-like values such as openIf and
 * closeIf are stored as text rather than booleans. toString lists every field, which makes it
 * convenient for logging a whole entry.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class Time2Entity implements Serializable {
    public String closeIf;
    public String closeTime;
    public String equipmentId;
    public String executeNow;
    public String openIf;
    public String openTime;
    public String orderOnOff;
    public String productId;
    public String remainTime;
    public String repeatTimeStr;
    public String repeatTimes;
    public String startTime;
    public String state;
    public String timeDelayId;
    public String userId;

    /**
     * Covers all fifteen fields in declaration order, quoting each one, so a null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Time2Entity{" +
                "closeIf='" + closeIf + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", equipmentId='" + equipmentId + '\'' +
                ", executeNow='" + executeNow + '\'' +
                ", openIf='" + openIf + '\'' +
                ", openTime='" + openTime + '\'' +
                ", orderOnOff='" + orderOnOff + '\'' +
                ", productId='" + productId + '\'' +
                ", remainTime='" + remainTime + '\'' +
                ", repeatTimeStr='" + repeatTimeStr + '\'' +
                ", repeatTimes='" + repeatTimes + '\'' +
                ", startTime='" + startTime + '\'' +
                ", state='" + state + '\'' +
                ", timeDelayId='" + timeDelayId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
