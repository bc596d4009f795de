/*
 * An element's name and unicast with an int on state; toString quotes the strings and prints isOn
 * as a number.
 */
package com.welvetro.mindor.entity;

public class GateSuiElement  {

    public String name;

    public String unicast;
    public int isOn;

    @Override
    public String toString() {
        return "GateSuiElement{" +
                "name='" + name + '\'' +
                ", unicast='" + unicast + '\'' +
                ", isOn=" + isOn +
                '}';
    }


}
