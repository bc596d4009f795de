/*
 * Carries the request body that changes a device's stand-by power setting: the device id, the
 * delay, the power threshold and a status, all held as text. Each field has a plain getter and
 * setter, none is checked here, and status is text here although the matching reply returns it as
 * an int.
 */
package com.welvetro.mindor.share;

/**
 * Body of a stand-by power update.
 */
public class ElectricityUpdateSendBean {
    private String equipmentId;
    private String delay;
    private String standbyPower;
    private String status;

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getStandbyPower() {
        return standbyPower;
    }

    public void setStandbyPower(String standbyPower) {
        this.standbyPower = standbyPower;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
