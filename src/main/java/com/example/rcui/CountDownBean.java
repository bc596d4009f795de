package com.example.rcui;

/**
 * A countdown to set on a remote: after executeTime ("HH:mm") switch it on (switchStatus 1) or
 * off (0). An existing id updates that countdown.
 */
public class CountDownBean {
    /**
     * Stays 0 unless setId is called; the setters store each value as given, without checks.
     */
    public int id;
    public int remoteControlId;
    public String brandId;
    public String modeId;
    public String productId;
    public String equipmentId;
    /**
     * Kept as given, e.g. "07:30"; nothing here checks the "HH:mm" form.
     */
    public String executeTime;
    /**
     * Only 1 (on) and 0 (off) carry a meaning; any other int is stored unchanged.
     */
    public int switchStatus;

    public void setId(int id) {
        this.id = id;
    }

    public void setRemoteControlId(int remoteControlId) {
        this.remoteControlId = remoteControlId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }
}
