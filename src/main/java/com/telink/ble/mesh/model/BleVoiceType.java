/*
 * Plain holder pairing a voice-announcement sub-type with a room, each as an address and a name,
 * plus a check flag; toString prints all five fields.
 */
package com.telink.ble.mesh.model;

/**
 * 选择语音播报内容时 的 类型
 */
public class BleVoiceType {

    /**
     * 选项
     */
    public int subTypeAddress;
    public String subTypeName;

    public int subRoomAddress;
    public String roomName;

    /**
     * Whether this option is chosen; starts false.
     */
    public boolean isCheck;

    @Override
    public String toString() {
        return "BleVoiceType{" +
                "subTypeAddress=" + subTypeAddress +
                ", subTypeName='" + subTypeName + '\'' +
                ", subRoomAddress=" + subRoomAddress +
                ", roomName='" + roomName + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
