package com.welvetro.mindor.entity;

/**
 * A plug countdown: after countDownTime ("HH:mm") button btn switches to executeSwitch.
 */
public class Timming {
    public String id;
    public String userId;
    public String productId;
    public String equipmentId;
    /**
     * Text in "HH:mm"; for example, "01:30" switches after one hour and thirty minutes.
     */
    public String countDownTime;
    public int executeSwitch;
    public int btn;
    public String createTime;
    public long serverTime;
    public void setProductId(String productId) { this.productId = productId; }
    public void setEquipmentId(String equipmentId) { this.equipmentId = equipmentId; }
}
