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
        private String equipmentNote;
        private String equipmentRoom;
        private String equipmentLabel;
        private String butNames;
        private Integer curtainType;
        private Integer curtainDiretion;
        private boolean isWorking;

        public String getEquipmentNote() {
            return equipmentNote;
        }

        public void setEquipmentNote(String equipmentNote) {
            this.equipmentNote = equipmentNote;
        }

        public String getEquipmentRoom() {
            return equipmentRoom;
        }

        public void setEquipmentRoom(String equipmentRoom) {
            this.equipmentRoom = equipmentRoom;
        }

        public String getEquipmentLabel() {
            return equipmentLabel;
        }

        public void setEquipmentLabel(String equipmentLabel) {
            this.equipmentLabel = equipmentLabel;
        }

        public String getButNames() {
            return butNames;
        }

        public void setButNames(String butNames) {
            this.butNames = butNames;
        }

        public Integer getCurtainType() {
            return curtainType;
        }

        public void setCurtainType(Integer curtainType) {
            this.curtainType = curtainType;
        }

        public Integer getCurtainDiretion() {
            return curtainDiretion;
        }

        public void setCurtainDiretion(Integer curtainDiretion) {
            this.curtainDiretion = curtainDiretion;
        }

        public boolean isWorking() {
            return isWorking;
        }

        public void setWorking(boolean isWorking) {
            this.isWorking = isWorking;
        }
    }
}
