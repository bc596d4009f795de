/*
 * Response envelope whose data is a single LightOpBean rather than a list, holding one light's
 * settings for an equipmentId and productId pair.
 */
package com.welvetro.mindor.business.plug.clk.bean;

public class LightOpWrapper {
    public LightOpBean data;
    public Integer code;
    public String message;
    public Boolean success;

    public static class LightOpBean {
        public Integer id;
        public Integer lightStatus;
        public String lightType;
        public String modeName;
        public String modeCode;
        public Integer lightIntensity;
        public Integer lightOffAuto;
        public String equipmentId;
        public String productId;
    }
}
