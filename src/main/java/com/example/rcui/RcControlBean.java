package com.example.rcui;

/**
 * One key press sent to an IR remote (rcId is its infraredBinId, deviceId its kind).
 */
public class RcControlBean {
    public int rcId;
    public int deviceId;
    public String modeId;
    public String modeHead;
    public String keyName;
    /**
     * Sent together with keyName; nothing here checks that the two name the same key.
     */
    public int keyIndex;

    public void setRcId(int rcId) {
        this.rcId = rcId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public void setModeHead(String modeHead) {
        this.modeHead = modeHead;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }
}
