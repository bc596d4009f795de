/*
 * Plug status snapshot: device and product ids, four int switch states and an int mode, all zero
 * when unset.
 */
package com.welvetro.mindor.entity;

public class SwtPlugStatus {
    public String equipmentId;
    public String productId;
    public int switch1;
    public int switch2;
    public int switch3;
    public int switch4;
    public int mode;

    /**
     * Puts single quotes only around the two id strings; the five int fields print as bare
     * numbers.
     */
    @Override
    public String toString() {
        return "SwtPlugStatus{" +
                "equipmentId='" + equipmentId + '\'' +
                ", productId='" + productId + '\'' +
                ", switch1=" + switch1 +
                ", switch2=" + switch2 +
                ", switch3=" + switch3 +
                ", switch4=" + switch4 +
                ", mode=" + mode +
                '}';
    }
}
