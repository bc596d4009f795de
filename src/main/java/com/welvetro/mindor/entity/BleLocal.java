/*
 * Pairs a display name with a FastBle BleDevice. isBound is false after construction because the
 * constructor does not set it.
 */
package com.welvetro.mindor.entity;

import com.clj.fastble.data.BleDevice;

public class BleLocal {

    public BleLocal(String name, BleDevice device) {
        this.name = name;
        this.device = device;
    }
    public String name;
    public BleDevice device;
    public boolean isBound;
}
