/*
 * Request body filled only through setters: the user, the paster ids, and the product, equipment
 * and button index of the Wi-Fi device to bind to. No getters are defined.
 */
package com.telink.ble.mesh.activity.bean;

/**
 * Body binding a mesh remote (paster) to one button of a Wi-Fi device.
 */
public class UpdateJoinBean {
    private String userId;
    private String pasterIds;
    private String productId;
    private String equipmentId;
    /**
     * Index of the device's button that the paster is bound to.
     */
    private int butIndex;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPasterIds(String pasterIds) {
        this.pasterIds = pasterIds;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setButIndex(int butIndex) {
        this.butIndex = butIndex;
    }
}
