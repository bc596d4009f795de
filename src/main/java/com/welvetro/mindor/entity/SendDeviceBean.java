package com.welvetro.mindor.entity;

/**
 * Body sent to add or edit a device.
 */
public class SendDeviceBean {
    public String userId;
    public String productId;
    public String equipmentId;
    public String equipmentNote;
    public String equipmentRoom;
    public String equipmentLabel;
    public String equipmentType;
    public String butNames;
    public Integer ligthStatus;
    public Integer curtainType;
    public Integer curtainDiretion;
    public void setCurtainType(Integer curtainType) { this.curtainType = curtainType; }
    public void setCurtainDiretion(Integer curtainDiretion) { this.curtainDiretion = curtainDiretion; }
}
