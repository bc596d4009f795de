/*
 * Gateway id plus groupes, a single string rather than a parsed list; toString prints it unquoted.
 */
package com.welvetro.mindor.entity;

public class GateRooms {
    public String gateway;
    public String groupes;

    @Override
    public String toString() {
        return "GateRooms{" +
                "gateway='" + gateway + '\'' +
                ", groupes=" + groupes +
                '}';
    }
}
