/*
 * Request body for the binding-toggle call. Gson serializes its three fields into JSON keys with
 * the same names, and both activities fill all three before posting it.
 */
package com.example.rcui.irnew;

public class UpdateRcSuiBean {
    private Integer remoteControlId;
    private String pasterId;
    private String userId;

    public Integer getRemoteControlId() {
        return remoteControlId;
    }

    public void setRemoteControlId(Integer remoteControlId) {
        this.remoteControlId = remoteControlId;
    }

    public String getPasterId() {
        return pasterId;
    }

    public void setPasterId(String pasterId) {
        this.pasterId = pasterId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
