/*
 * Serializable room or group record keyed by a boxed Long id, which stays null until it is
 * assigned. Besides name, an int type, an int isOn and gateway, it keeps the strings myAddress,
 * address, unicast and nodes. toString prints every field, quoting the strings.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class GateRoom implements Serializable {
    public Long id;
    public String name;
    public int type;
    public int isOn;
    public String gateway;
    public String myAddress;//自身地址
    public String address;
    public String unicast;//所有的设备
    public String nodes;

    @Override
    public String toString() {
        return "GateRoom{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", isOn=" + isOn +
                ", gateway='" + gateway + '\'' +
                ", myAddress='" + myAddress + '\'' +
                ", address='" + address + '\'' +
                ", unicast='" + unicast + '\'' +
                ", nodes='" + nodes + '\'' +
                '}';
    }
}
