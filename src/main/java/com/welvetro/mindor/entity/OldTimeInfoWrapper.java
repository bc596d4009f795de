/*
 * Envelope whose data uses nullable Boolean flags for countdown and timing, carrying an OldDelay
 * countdown, a hint and a list of IrOldTimeEntity timings.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class OldTimeInfoWrapper {

    public Integer code;
    public String message;
    public DataDTO data;

    public static class DataDTO {

        public Boolean isCountdown;
        public OldDelayWrapper.OldDelay countdownEntity;
        public Boolean isTiming;
        public String timeHint;
        public List<IrOldTimeEntity> timingList;

    }
}
