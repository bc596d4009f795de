/*
 * Envelope whose data splits IrDevice entries into definedList and brandList beside a rooms
 * string; code defaults to 0.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class MyIrOldWrapper {

    public int code;
    public String message;
    public DeviceWrapper data;

    public static class DeviceWrapper {

        public String rooms;
        public List<IrDevice> definedList;
        public List<IrDevice> brandList;


    }
}
