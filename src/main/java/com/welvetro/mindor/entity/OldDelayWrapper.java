/*
 * Envelope around one OldDelay record of ids, times and a switch status.
 */
package com.welvetro.mindor.entity;

public class OldDelayWrapper {

    public Integer code;
    public String message;
    public OldDelay data;

    public static class OldDelay{
        public Integer id;
        public Integer rcId;
        public String userId;
        /**
         * Starts as "brand" on each new OldDelay, so it is set even when nothing assigns it.
         */
        public String delayType="brand";
        public String executeTime;
        public String createTime;
        public Integer switchStatus;

    }

}
