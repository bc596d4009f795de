/*
 * Mutable record for one element on a gateway. It holds id, name, room, a bit index, its own
 * unicast, node and parent unicasts, groups as one string, and an attached NotePaper. The on state
 * is stored twice, as int isOn and boolean onOff, and nothing here keeps the two in step. toString
 * prints every field, including the paper's own toString.
 */
package com.welvetro.mindor.entity;

public class GateElement {


    public String id;
    public String name;
    public String room;
    public int bit;
    public String unicast;
    public int isOn;
    public String gateway;

    public String nodeUnicast;
    public String parentUnicast;

    public String groups;

    public boolean onOff;
    public String pid;
    public NotePaper paper;

    @Override
    public String toString() {
        return "GateElement{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", room='" + room + '\'' +
                ", bit=" + bit +
                ", unicast='" + unicast + '\'' +
                ", isOn=" + isOn +
                ", gateway='" + gateway + '\'' +
                ", nodeUnicast='" + nodeUnicast + '\'' +
                ", parentUnicast='" + parentUnicast + '\'' +
                ", groups='" + groups + '\'' +
                ", onOff=" + onOff +
                ", pid='" + pid + '\'' +
                ", paper=" + paper +
                '}';
    }
}
