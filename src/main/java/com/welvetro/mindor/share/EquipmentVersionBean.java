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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String productVersion;
        private String productNewVersion;
        private String equipmentVersion;
        private boolean isNew;
        public boolean isIsNew() { return isNew; }

        public String getProductVersion() {
            return productVersion;
        }

        public void setProductVersion(String productVersion) {
            this.productVersion = productVersion;
        }

        public String getProductNewVersion() {
            return productNewVersion;
        }

        public void setProductNewVersion(String productNewVersion) {
            this.productNewVersion = productNewVersion;
        }

        public String getEquipmentVersion() {
            return equipmentVersion;
        }

        public void setEquipmentVersion(String equipmentVersion) {
            this.equipmentVersion = equipmentVersion;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }
    }
}
