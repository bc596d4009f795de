/*
 * Holds a node's unicast, ivIndex and gateway strings with an int isOn flag that is zero when
 * unset.
 */
package com.welvetro.mindor.entity;

public class UniCastAddress {
    public String unicast;
    public String ivIndex;
    public String gateway;
    public int isOn;

    /**
     * Wraps the int isOn in quotes like the strings, so it prints as, for example, isOn='1'.
     */
    @Override
    public String toString() {
        return "UniCastAddress{" +
                "unicast='" + unicast + '\'' +
                ", ivIndex='" + ivIndex + '\'' +
                ", gateway='" + gateway + '\'' +
                ", isOn='" + isOn + '\'' +
                '}';
    }
}
