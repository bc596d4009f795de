/*
 * Serializable brand entry; the constructor sets both the name and the int icon.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class DeviceBrand implements Serializable{
    public DeviceBrand(String name, int icon) {
        this.brandName = name;
        this.icon = icon;
    }

    public int icon;
    public String brandName;
}
