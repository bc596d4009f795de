/*
 * Pairs a unicast address, kept as a string, with a flag for whether the Sui check is on. Both are
 * set at construction and can be changed through setters.
 */
package com.telink.ble.mesh.activity.bean;

public class SetHashSuiStatus {
    private String unicast;
    private boolean isSuiChecked;

    public SetHashSuiStatus(String unicast, boolean isSuiChecked) {
        this.unicast = unicast;
        this.isSuiChecked = isSuiChecked;
    }

    public String getUnicast() {
        return unicast;
    }

    public void setUnicast(String unicast) {
        this.unicast = unicast;
    }

    public boolean isSuiChecked() {
        return isSuiChecked;
    }

    public void setSuiChecked(boolean suiChecked) {
        isSuiChecked = suiChecked;
    }
}
