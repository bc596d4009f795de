/*
 * Pairs a title with a list of Device objects; the constructor stores the given list reference as
 * is, without copying it.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class HomeClassBean {
    public HomeClassBean(String title, List<Device> devices) {
        this.title = title;
        this.devices = devices;
    }

    public String title;
    public List<Device> devices;
}
