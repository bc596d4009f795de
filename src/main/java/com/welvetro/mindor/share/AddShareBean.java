package com.welvetro.mindor.share;

/**
 * Body accepting a share: the receiving user, the sharer and the comma-joined device ids.
 */
public class AddShareBean {
    private String userId;
    private String share;
    /**
     * Device ids joined by commas, for example "id1,id2"; userId is the receiver and share is the
     * sharer.
     */
    private String devices;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }
}
