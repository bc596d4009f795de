/*
 * Response whose Gate payload holds a unicast, an ivIndex string and a list of GateWayDevice.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GateRes {


    public int code;
    public Gate data;

    public static class Gate {
        public String unicast;
        public String ivIndex;
        public List<GateWayDevice> devices;
    }
}
