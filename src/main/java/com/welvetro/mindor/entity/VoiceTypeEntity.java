/*
 * Describes one voice-control binding: device and child-node addresses and ids, a room, a button
 * index, and the voice type assigned to it. equals and hashCode define identity as the device,
 * room, button and child node, so the voice type does not affect equality. The result is that sets
 * and maps keep one entry per device slot.
 */
package com.welvetro.mindor.entity;

import java.util.Objects;

/**
 * Starts at 0 rather than null, unlike the other Integer fields.
 */
public class VoiceTypeEntity {
    //id
    public Integer id = 0;
    //网关
    public String gateway;
    //子节点单播地址
    public String unicast;
    //设备名称
    public String equipmentName;
    //设备id
    public String equipmentId;
    //产品id
    public String productId;
    //设备所在房间
    public String equipmentRoom;
    //按键
    public Integer btnIndex;


    //每个设备中的子dp的单播，用来确定子dp的唯一性
    public String chlidUnicast;
    //每个子dp的产品id
    public String chlidProductId;
    //语音类别
    public Integer typeId;
    //语音类别名称
    public String typeName;

    /**
     * Compares six fields with Objects.equals, which treats two nulls as equal. id, gateway,
     * unicast, equipmentName, typeId and typeName are ignored, so two entries for the same slot
     * that differ only in typeId (for example 1 and 2) are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        VoiceTypeEntity that = (VoiceTypeEntity) o;
        return Objects.equals(equipmentId, that.equipmentId)
                && Objects.equals(productId, that.productId)
                && Objects.equals(equipmentRoom, that.equipmentRoom)
                && Objects.equals(btnIndex, that.btnIndex)
                && Objects.equals(chlidUnicast, that.chlidUnicast)
                && Objects.equals(chlidProductId, that.chlidProductId);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the two consistent as HashSet
     * and HashMap require. Changing any of those fields after insertion moves the entry's hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(equipmentId, productId, equipmentRoom, btnIndex,
                            chlidUnicast, chlidProductId);
    }

    /**
     * Prints all twelve fields, including the ones equals ignores, so log output can tell apart
     * entries that compare equal.
     */
    @Override
    public String toString() {
        return "VoiceTypeEntity{"
                    + "id=" + id
                    + ", gateway='" + gateway + '\''
                    + ", unicast='" + unicast + '\''
                    + ", equipmentName='" + equipmentName + '\''
                    + ", equipmentId='" + equipmentId + '\''
                    + ", productId='" + productId + '\''
                    + ", equipmentRoom='" + equipmentRoom + '\''
                    + ", btnIndex=" + btnIndex
                    + ", chlidUnicast='" + chlidUnicast + '\''
                    + ", chlidProductId='" + chlidProductId + '\''
                    + ", typeId=" + typeId
                    + ", typeName='" + typeName + '\''
                    + '}';
    }
}
