/*
 * Serializable wrapper whose constructor stores the given FunDevice list reference directly in a
 * public field.
 */
package com.welvetro.mindor.entity;

import com.lib.funsdk.support.models.FunDevice;

import java.io.Serializable;
import java.util.List;

public class CameraDevice implements Serializable {
    public List<FunDevice> devices;

    public CameraDevice(List<FunDevice> devices) {
        this.devices = devices;
    }
}
