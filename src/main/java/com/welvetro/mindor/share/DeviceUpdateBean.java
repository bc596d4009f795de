/*
 * Maps a firmware check reply in three levels: a code and message, then data with a hint, a status
 * flag, a device note and an entity, then the entity's product id, device id, product version and
 * firmware URL. Callers go through getData and then getEntity to reach the firmware fields. The
 * message and the device note have no getters, and nothing here sets a value.
 */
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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String hint;
        private boolean isStatus;
        private String equipmentNote;
        private EntityBean entity;

        public String getHint() {
            return hint;
        }

        public boolean isStatus() {
            return isStatus;
        }

        public EntityBean getEntity() {
            return entity;
        }

        public static class EntityBean {
            private String productId;
            private String equipmentId;
            private String productVersion;
            private String equipmentVersionFirmwareUrl;

            public String getProductId() {
                return productId;
            }

            public String getEquipmentId() {
                return equipmentId;
            }

            public String getProductVersion() {
                return productVersion;
            }

            public String getEquipmentVersionFirmwareUrl() {
                return equipmentVersionFirmwareUrl;
            }
        }
    }
}
