/*
 * Holds the code, message and device details that a device-info query returns. The detail fields
 * match the editable fields that SendDeviceBean sends back.
 */
package com.welvetro.mindor.entity;

/**
 * Reply to a device-info query.
 */
public class AddProductBean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String equipmentNote;
        public String equipmentRoom;
        public String equipmentLabel;
        public String butNames;
        public String curtainType;
        public String curtainDiretion;
    }
}
