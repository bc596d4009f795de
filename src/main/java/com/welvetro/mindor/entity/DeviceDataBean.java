package com.welvetro.mindor.entity;

import java.util.List;

/**
 * A page of the user's devices (loadDevices).
 */
public class DeviceDataBean {
    /**
     * The list only; this bean carries no paging information.
     */
    public List<Device> data;
}
