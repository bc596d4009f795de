package com.welvetro.mindor.share;

/**
 * Firmware update check of a device.
 */
public class DeviceUpdateBean {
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
        private String hint;
        private boolean isStatus;
        private String equipmentNote;
        private EntityBean entity;

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public boolean isStatus() {
            return isStatus;
        }

        public void setStatus(boolean isStatus) {
            this.isStatus = isStatus;
        }

        public String getEquipmentNote() {
            return equipmentNote;
        }

        public void setEquipmentNote(String equipmentNote) {
            this.equipmentNote = equipmentNote;
        }

        public EntityBean getEntity() {
            return entity;
        }

        public void setEntity(EntityBean entity) {
            this.entity = entity;
        }

        public static class EntityBean {
            private String productId;
            private String equipmentId;
            private String productVersion;
            private String equipmentVersionFirmwareUrl;

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getEquipmentId() {
                return equipmentId;
            }

            public void setEquipmentId(String equipmentId) {
                this.equipmentId = equipmentId;
            }

            public String getProductVersion() {
                return productVersion;
            }

            public void setProductVersion(String productVersion) {
                this.productVersion = productVersion;
            }

            public String getEquipmentVersionFirmwareUrl() {
                return equipmentVersionFirmwareUrl;
            }
        }
    }
}
