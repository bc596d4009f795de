/*
 * Response holder with a code, a message and a list of GateWayScene entries, each carrying its own
 * code, name and two status fields.
 */
package com.welvetro.mindor.business.gatewaynew.gatescene.bean;

import java.util.List;

public class GateWaySceneWrapper {

    public Integer code;
    public String message;
    public List<GateWayScene> data;

    public static class GateWayScene {

        public Integer status;
        public Integer code;
        public String name;
        public Integer activeStatus;
    }
}
