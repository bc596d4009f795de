/*
 * Mutable holder for one power item: a unicast address kept as a string, a display name, an
 * integer on state, and a selection flag. All four are set in the constructor and can be changed
 * later through their setters. The class gives isOn no meaning of its own, so its values are read
 * by the code that uses it.
 */
package com.telink.ble.mesh.activity.bean;

public class PowerItemsBean {

    private String unicast;
    private String name;
    private int isOn;
    /**
     * Unlike the others, this flag can be toggled with setSelect after construction.
     */
    private boolean select;

    public PowerItemsBean(String unicast, String name, int isOn,boolean select) {
        this.unicast = unicast;
        this.name = name;
        this.isOn = isOn;
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getUnicast() {
        return unicast;
    }

    public void setUnicast(String unicast) {
        this.unicast = unicast;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }
}
