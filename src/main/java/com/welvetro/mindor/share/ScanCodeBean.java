package com.welvetro.mindor.share;

/**
 * Payload of a share QR code; equipments is a JSON list of ScanCodeDeviceBean.
 */
public class ScanCodeBean {
    private String userId;
    private String nickName;
    /**
     * A JSON array kept as a string. The bean serializes with the list nested as text, so reading
     * it takes two parses.
     */
    private String equipments;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEquipments() {
        return equipments;
    }

    public void setEquipments(String equipments) {
        this.equipments = equipments;
    }
}
