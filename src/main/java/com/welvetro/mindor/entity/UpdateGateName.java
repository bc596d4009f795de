/*
 * Rename request built from a GateElement list. One constructor also sets the device name;
 * deviceRoom must be assigned directly.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class UpdateGateName {
    public List<GateElement> elements;
    public String deviceName;
    public String deviceRoom;

    public UpdateGateName(List<GateElement> elements, String deviceName) {
        this.elements = elements;
        this.deviceName = deviceName;
    }

    /**
     * Leaves deviceName null; neither constructor sets deviceRoom.
     */
    public UpdateGateName(List<GateElement> elements) {
        this.elements = elements;
    }
}
