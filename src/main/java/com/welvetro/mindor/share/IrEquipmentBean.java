package com.welvetro.mindor.share;

import com.welvetro.mindor.entity.Device;

import java.util.List;

/**
 * The user's devices that carry an IR transmitter.
 */
public class IrEquipmentBean {
    /**
     * One Device for each device with an IR transmitter.
     */
    private List<Device> data;

    public List<Device> getData() {
        return data;
    }
}
