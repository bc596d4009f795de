/*
 * Serializable selectable item made of a name and an isCheck flag, which starts false. getColor
 * returns #7F7F7F when the item is unchecked and #FFFFFF when it is checked.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class Flow implements Serializable {
    public String name;
    public boolean isCheck;

    public String getColor() {
        if (!isCheck) {
            return "#7F7F7F";
        } else {
            return "#FFFFFF";
        }
    }

    public Flow(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Flow{" +
                "name='" + name + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
