/*
 * Serializable record of a mode built entirely from string fields, exposed through getters and
 * setters that copy values straight through. Two spots add logic: the on/off state is stored as
 * the text "1" or "2" and read as a boolean through isOn and setOn, and the name getter turns null
 * into an empty string. getOnOff and setOnOff reach the same onOff field as isOn and setOn, so
 * either pair can write it, but only setOn limits the value to "1" or "2".
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class Mode implements Serializable {

    /**
     * beginIf, endIf and over are free strings; no method here checks or converts their values.
     */
    private String beginIf;
    private String creationDate;
    private String endIf;
    private String equipmentList;
    private String equipmentModelBeginTime;
    private String equipmentModelEndTime;
    private String equipmentModelIcon;
    private String equipmentModelId;
    private String equipmentModelName;
    private String equipmentModelRepeat;
    private String equipmentModelTime;
    /**
     * Holds "1" for on; setOn writes "2" for off, while setOnOff stores whatever string it is
     * given.
     */
    private String onOff;
    private String over;
    private String stateList;

    public String getBeginIf() {
        return beginIf;
    }

    public void setBeginIf(String beginIf) {
        this.beginIf = beginIf;
    }

    public String getEndIf() {
        return endIf;
    }

    public void setEndIf(String endIf) {
        this.endIf = endIf;
    }

    public String getEquipmentModelBeginTime() {
        return equipmentModelBeginTime;
    }

    public void setEquipmentModelBeginTime(String equipmentModelBeginTime) {
        this.equipmentModelBeginTime = equipmentModelBeginTime;
    }

    public String getEquipmentModelEndTime() {
        return equipmentModelEndTime;
    }

    public void setEquipmentModelEndTime(String equipmentModelEndTime) {
        this.equipmentModelEndTime = equipmentModelEndTime;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    /**
     * True only for exactly "1"; "2", "0" or any other text reads as off, and a null onOff throws
     * NullPointerException, so the field must be set before this is called.
     */
    public boolean isOn(){
            return onOff.equals("1");
    }
    /**
     * Maps true to "1" and false to "2", so a value written here reads back the same from isOn.
     */
    public void setOn(boolean is){
        onOff=is?"1":"2";
    }


    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getEquipmentList() {
        return equipmentList;
    }

    public void setEquipmentList(String equipmentList) {
        this.equipmentList = equipmentList;
    }

    public String getEquipmentModelIcon() {
        return equipmentModelIcon;
    }

    public void setEquipmentModelIcon(String equipmentModelIcon) {
        this.equipmentModelIcon = equipmentModelIcon;
    }

    public String getEquipmentModelId() {
        return equipmentModelId;
    }

    public void setEquipmentModelId(String equipmentModelId) {
        this.equipmentModelId = equipmentModelId;
    }

    /**
     * Returns "" for a null name, so callers can show or compare it without a null check; the
     * field itself stays null.
     */
    public String getEquipmentModelName() {
        return equipmentModelName ==null?"" : equipmentModelName;
    }

    public void setEquipmentModelName(String equipmentModelName) {
        this.equipmentModelName = equipmentModelName;
    }

    public String getEquipmentModelRepeat() {
        return equipmentModelRepeat;
    }

    public void setEquipmentModelRepeat(String equipmentModelRepeat) {
        this.equipmentModelRepeat = equipmentModelRepeat;
    }

    public String getEquipmentModelTime() {
        return equipmentModelTime;
    }

    public void setEquipmentModelTime(String equipmentModelTime) {
        this.equipmentModelTime = equipmentModelTime;
    }

    public String getOnOff() {
        return onOff;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public String getStateList() {
        return stateList;
    }

    public void setStateList(String stateList) {
        this.stateList = stateList;
    }

    /**
     * Lists all fourteen fields; unlike getEquipmentModelName it prints a null name as the text
     * null rather than an empty string.
     */
    @Override
    public String toString() {
        return "Mode{" +
                "creationDate='" + creationDate + '\'' +
                ", equipmentList='" + equipmentList + '\'' +
                ", equipmentModelIcon='" + equipmentModelIcon + '\'' +
                ", equipmentModelId='" + equipmentModelId + '\'' +
                ", equipmentModelName='" + equipmentModelName + '\'' +
                ", equipmentModelRepeat='" + equipmentModelRepeat + '\'' +
                ", equipmentModelTime='" + equipmentModelTime + '\'' +
                ", onOff='" + onOff + '\'' +
                ", stateList='" + stateList + '\'' +
                ", beginIf='" + beginIf + '\'' +
                ", endIf='" + endIf + '\'' +
                ", equipmentModelBeginTime='" + equipmentModelBeginTime + '\'' +
                ", equipmentModelEndTime='" + equipmentModelEndTime + '\'' +
                ", over='" + over + '\'' +
                '}';
    }
}
