package com.telink.ble.mesh.activity.bean;

/**
 * Body binding a mesh remote (paster) to one button of a Wi-Fi device.
 */
public class UpdateJoinBean {
    private String userId;
    private String pasterIds;
    private String productId;
    private String equipmentId;
    private int butIndex;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPasterIds() {
        return pasterIds;
    }

    public void setPasterIds(String pasterIds) {
        this.pasterIds = pasterIds;
    }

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

    public int getButIndex() {
        return butIndex;
    }

    public void setButIndex(int butIndex) {
        this.butIndex = butIndex;
    }
}
