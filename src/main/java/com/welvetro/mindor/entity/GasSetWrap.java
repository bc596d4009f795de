/*
 * Wraps one GasSet under data. GasSet holds user and equipment ids plus the integer settings
 * hummerState, warnOperate and warnValue, each 0 when not set.
 */
package com.welvetro.mindor.entity;

public class GasSetWrap {

    /**
     * userId : test
     * equipmentId : test
     * hummerState : 1
     * warnOperate : 1
     * warnValue : 1
     */

    public GasSet data;

    public static class GasSet {
        public String userId;
        public String equipmentId;
        public int hummerState;
        public int warnOperate;
        public int warnValue;

    }
}
