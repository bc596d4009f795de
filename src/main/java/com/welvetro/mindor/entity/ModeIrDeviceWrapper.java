/*
 * Envelope of a code, a message and a list of ModeIrDevice entries, each an id, name, room and
 * type id.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class ModeIrDeviceWrapper {

    public Integer code;
    public String message;
    public List<ModeIrDevice> data;

    public static class ModeIrDevice {

        public Integer id;
        public String rcName;
        public String room;
        public Integer typeId;
    }
}
