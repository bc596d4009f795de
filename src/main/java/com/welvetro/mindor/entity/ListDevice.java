/*
 * Serializable holder of a device LinkedList, which getDevices copies into a reused ArrayList.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListDevice implements Serializable {
    public LinkedList<Device> devices;

    public ListDevice(LinkedList<Device> devices) {
        this.devices = devices;
    }

    List<Device>locals=new ArrayList<>();
    /**
     * Clears and refills the same locals instance on each call, so a previously returned list
     * changes too.
     */
    public List<Device>getDevices(){
        locals.clear();
        locals.addAll(devices);
        return locals;

    }
}
