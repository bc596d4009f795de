/*
 * Carries the device fields sent when adding or editing a device: ids, note, room, label, type,
 * button names, light status and curtain settings. Only the two curtain fields have setters; the
 * rest are assigned directly.
 */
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
    public String curtainType;
    public String curtainDiretion;
    public void setCurtainType(String curtainType) { this.curtainType = curtainType; }
    public void setCurtainDiretion(String curtainDiretion) { this.curtainDiretion = curtainDiretion; }
}
