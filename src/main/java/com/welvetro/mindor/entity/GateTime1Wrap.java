/*
 * Response with an int code, a message and a list of GateTime1Entity entries.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GateTime1Wrap {

    /**
     * code : 200
     * message : 操作成功
     * data : [{"id":1,"openIf":"openIf","closeIf":"closeIf","startTime":"15:21","endTime":"15:21","unicast":"0100","pid":"","status":1,"autoClear":0}]
     */

    public int code;
    public String message;
    public List<GateTime1Entity> data;


}
