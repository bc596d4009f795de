/*
 * Exposes the code and message of an add or edit reply through getters. The nested data fields are
 * private and have no accessors, so nothing in this class lets callers read them.
 */
package com.welvetro.mindor.share;

/**
 * Reply to adding or editing a device.
 */
public class AddDeviceResultBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private String equipmentNote;
        private String equipmentRoom;
        private String equipmentLabel;
        private String butNames;
        private Integer curtainType;
        private Integer curtainDiretion;
        private boolean isWorking;
    }
}
