/*
 * Maps a firmware version reply: a code and message at the top, and data giving the product's
 * current and newest versions, the device's version and an isNew flag. EquipmentUpdateVersionBean
 * reuses this shape unchanged.
 */
package com.welvetro.mindor.share;

/**
 * Firmware version of a device.
 */
public class EquipmentVersionBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String productVersion;
        private String productNewVersion;
        private String equipmentVersion;
        private boolean isNew;
        /**
         * isIsNew is the only accessor for isNew, so callers must use this doubled name.
         */
        public boolean isIsNew() { return isNew; }

        public String getProductVersion() {
            return productVersion;
        }

        public String getProductNewVersion() {
            return productNewVersion;
        }

        public String getEquipmentVersion() {
            return equipmentVersion;
        }
    }
}
