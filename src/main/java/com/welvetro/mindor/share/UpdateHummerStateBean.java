/*
 * Names one device by its equipment id and gives the buzzer state to set; the state is a plain int
 * that stays 0 until setHummerState is called.
 */
package com.welvetro.mindor.share;

/**
 * Body switching a plug's buzzer.
 */
public class UpdateHummerStateBean {
    private String equipmentId;
    private int hummerState;

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public int getHummerState() {
        return hummerState;
    }

    public void setHummerState(int hummerState) {
        this.hummerState = hummerState;
    }
}
