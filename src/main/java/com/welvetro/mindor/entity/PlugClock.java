package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * Serializable record of timer and delay state, charging power and two state strings, all kept as
 * strings and passed through getters and setters unchanged. No method parses or checks the values,
 * so any format rules rest with whoever sets them.
 */
public class PlugClock implements Serializable {
    private String delayExecuteNow;//开关
    private String timeExecuteNow;//总开关
    private String timeWeek;//当前周
    private String timeExecute;
    private String delayRemainDate;
    /**
     * Private, so getChargingPro and setChargingPro are the only way to reach it.
     */
    private String ChargingPro;//充电功率

    public String getTimeHint() {
        return timeHint;
    }

    public void setTimeHint(String timeHint) {
        this.timeHint = timeHint;
    }

    /**
     * phstate and hmstate are plain strings declared beside their accessors rather than with the
     * other fields.
     */
    private String phstate;
    private String hmstate;

    private String timeHint;//1009包含过期 1008不包含过期

    public String getPhstate() {
        return phstate;
    }

    public void setPhstate(String phstate) {
        this.phstate = phstate;
    }

    public String getHmstate() {
        return hmstate;
    }

    public void setHmstate(String hmstate) {
        this.hmstate = hmstate;
    }

    public String getDelayExecuteNow() {
        return delayExecuteNow;
    }

    public void setDelayExecuteNow(String delayExecuteNow) {
        this.delayExecuteNow = delayExecuteNow;
    }

    public String getTimeExecuteNow() {
        return timeExecuteNow;
    }

    public void setTimeExecuteNow(String timeExecuteNow) {
        this.timeExecuteNow = timeExecuteNow;
    }

    public String getTimeWeek() {
        return timeWeek;
    }

    public void setTimeWeek(String timeWeek) {
        this.timeWeek = timeWeek;
    }

    public String getTimeExecute() {
        return timeExecute;
    }

    public void setTimeExecute(String timeExecute) {
        this.timeExecute = timeExecute;
    }

    public String getDelayRemainDate() {
        return delayRemainDate;
    }

    public void setDelayRemainDate(String delayRemainDate) {
        this.delayRemainDate = delayRemainDate;
    }

    public String getChargingPro() {
        return ChargingPro;
    }

    /**
     * Assigns without this because the parameter name differs in case from the ChargingPro field.
     */
    public void setChargingPro(String chargingPro) {
        ChargingPro = chargingPro;
    }

    /**
     * Prints eight fields but not timeHint, so that value can only be seen through getTimeHint.
     */
    @Override
    public String toString() {
        return "PlugClock{" +
                "delayExecuteNow='" + delayExecuteNow + '\'' +
                ", timeExecuteNow='" + timeExecuteNow + '\'' +
                ", timeWeek='" + timeWeek + '\'' +
                ", timeExecute='" + timeExecute + '\'' +
                ", delayRemainDate='" + delayRemainDate + '\'' +
                ", ChargingPro='" + ChargingPro + '\'' +
                ", phstate='" + phstate + '\'' +
                ", hmstate='" + hmstate + '\'' +
                '}';
    }
}
