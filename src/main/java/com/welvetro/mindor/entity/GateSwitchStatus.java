/*
 * One unicast's int on state on a gateway; the gateway field is spelled gateWay here. toString
 * prints all three fields.
 */
package com.welvetro.mindor.entity;

public class GateSwitchStatus {
    public String gateWay;
    public String unicast;
    public int isOn;

    @Override
    public String toString() {
        return "GateSwitchStatus{" +
                "gateWay='" + gateWay + '\'' +
                ", unicast='" + unicast + '\'' +
                ", isOn=" + isOn +
                '}';
    }
}
