package com.welvetro.mindor.share;

/**
 * On/off state of one switch button, keyed by the id name of its row; passed in intent extras.
 */
public class SwtStatusBean implements java.io.Serializable {
    private String productId;
    private String equipmentId;
    private String rlSwtPosition;
    private int status;
    /**
     * Public and also behind accessors, which both reach the same field. status and openStatus are
     * separate and are not kept in sync here.
     */
    public boolean openStatus;

    public String getRlSwtPosition() {
        return rlSwtPosition;
    }

    public void setRlSwtPosition(String rlSwtPosition) {
        this.rlSwtPosition = rlSwtPosition;
    }

    public boolean isOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }
}
