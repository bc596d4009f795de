/*
 * Stores one temperature history point: time, temperature, a second reading, device and user ids,
 * a record id and a date string. Every value except the record id is a String, so it keeps the
 * source formatting and needs parsing before any numeric comparison. Access goes through plain
 * getters and setters, which add no checks.
 */
package com.welvetro.mindor.entity;

public class TempHis {
    //时间
    private String hourMinute;
    //温度
    private String temp;
    //湿度
    private String humOrThings;
    //设备ID
    private String equipmentId;
    //记录ID
    private int tmtDataId;
    //用户ID
    private String userId;
    //所在年月日
    private String yearMonth;

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getHourMinute() {
        return hourMinute;
    }

    public void setHourMinute(String hourMinute) {
        this.hourMinute = hourMinute;
    }

    /**
     * Returns the stored text unchanged; this class never converts it to a number.
     */
    public String getHumOrThings() {
        return humOrThings;
    }

    public void setHumOrThings(String humOrThings) {
        this.humOrThings = humOrThings;
    }

    /**
     * Temperature is stored as text, so sorting or charting needs a numeric parse by the caller.
     */
    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Primitive int, so an unset record id reads as 0, unlike the String fields, which read as
     * null.
     */
    public int getTmtDataId() {
        return tmtDataId;
    }

    public void setTmtDataId(int tmtDataId) {
        this.tmtDataId = tmtDataId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the date text as stored; its format is whatever the setter was given.
     */
    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }
}
