/*
 * Response holder with a numeric code, a message and a list of SceneDevice records.
 */
package com.welvetro.mindor.business.gatewaynew.gatescene.bean;

import java.util.List;

public class GateWaySceneDeviceWrapper {

    public Integer code;
    public String message;
    public List<SceneDevice> data;

    /**
     * One device entry keyed by pid, uuid and unicast, with its gateway, room, element count and
     * isActive flag.
     */
    public static class SceneDevice {

        public String pid;
        public String gateway;
        public String name;
        public String uuid;
        public String room;
        public String unicast;
        public String deviceName;
        public Integer elementCount;
        public Integer isActive;
    }
}
