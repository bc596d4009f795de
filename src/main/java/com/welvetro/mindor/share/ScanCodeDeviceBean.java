package com.welvetro.mindor.share;

import java.io.Serializable;

/**
 * One shared device in a share code or share message.
 */
public class ScanCodeDeviceBean implements Serializable {
    /**
     * Serializable so that lists of it can pass through intent extras, as in
     * ShareScanAcceptActivity's "list" extra.
     */
    private String productId;
    private String equipmentId;
    private String equipmentNote;

    public String getProductId() {
        return productId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentNote() {
        return equipmentNote;
    }
}
