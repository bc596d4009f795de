/*
 * Response envelope whose data is a list of ClkVoiceDevice records, a nested type that
 * ClkVoiceTypeLocalList also reuses. Each record ties an equipment and product pair, plus a second
 * pair under the P-suffixed names, to a voice type and a btnIndex.
 */
package com.welvetro.mindor.business.plug.clk.bean;

import java.util.List;

public class VoiceDeviceWrapper {
    public List<ClkVoiceDevice> data;
    public Integer code;
    public String message;
    public Boolean success;

    public static class ClkVoiceDevice {
        public Integer id;
        public String equipmentId;
        public String productId;
        public String equipmentPId;
        public String productPId;
        public Integer typeId;
        public String typeName;
        public Integer btnIndex;
        public String equipmentName;
        public String room;
    }
}
