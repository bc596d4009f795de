package com.welvetro.mindor.share;

/**
 * Payload of a share or firmware push. model is "accountShare" or "fvHint"; equipments is a JSON
 * list of ScanCodeDeviceBean kept as a string.
 */
public class ShareUserInfoBean {
    public String id;
    /**
     * A plain string; nothing here limits it to the two named values.
     */
    public String model;
    public String msg;
    public String shareId;
    public String nickName;
    public String equipments;
    public String productId;
    public String equipmentId;
}
