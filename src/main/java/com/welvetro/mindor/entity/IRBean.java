/*
 * Holds an id, a device name and an icon int; the constructor takes them in the order id, name,
 * icon.
 */
package com.welvetro.mindor.entity;

public class IRBean {
    public String device_name;

    public int id;

    public IRBean(int id, String device_name, int icon) {
        this.device_name = device_name;
        this.id = id;
        this.icon = icon;
    }

    public int icon;
}
