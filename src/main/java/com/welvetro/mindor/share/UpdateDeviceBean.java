/*
 * Carries the product id and equipment id of the one device a firmware update is asked for; both
 * start null and are set and read through plain accessors.
 */
package com.welvetro.mindor.share;

/**
 * Body of a firmware update request.
 */
public class UpdateDeviceBean {
    private String productId;
    private String equipmentId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }
}
