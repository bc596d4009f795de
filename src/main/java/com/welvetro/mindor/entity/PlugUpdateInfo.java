/*
 * Describes one device's update target: its ids, the version strings, an endpoint built from a
 * host string and an int port, a file path and a url. It can nest another PlugUpdateInfo as
 * versions. It is Serializable and Cloneable, so a copy can be taken before changing fields.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class PlugUpdateInfo implements Serializable,Cloneable{
    /**
     * Both fields are Strings, so the online state is kept as text and not as a boolean.
     */
    private String equipmentId,online;
    private String firmware_version;
    private String sermware_version;
    private String IP,fileBinPath;
    /**
     * Primitive int that defaults to 0 when no port was set.
     */
    private int PORT;
    /**
     * Holds another instance of this same class, so version data can nest a level deeper; it stays
     * null unless setVersions is called.
     */
    private PlugUpdateInfo versions;
    private String hardwareVersion;
    private String deviceVersion;
    private String nowVersion;

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setVersions(PlugUpdateInfo versions) {
        this.versions = versions;
    }

    public PlugUpdateInfo getVersions() {
        return versions;
    }

    public String getNowVersion() {
        return nowVersion;
    }

    public void setNowVersion(String nowVersion) {
        this.nowVersion = nowVersion;
    }

    /**
     * Declared among the accessors but behaves like the other private fields; it is reached only
     * through getUrl and setUrl.
     */
    private String url;

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPORT() {
        return PORT;
    }

    public void setPORT(int PORT) {
        this.PORT = PORT;
    }

    public String getFileBinPath() {
        return fileBinPath;
    }

    public void setFileBinPath(String fileBinPath) {
        this.fileBinPath = fileBinPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSermware_version() {
        return sermware_version;
    }

    public void setSermware_version(String sermware_version) {
        this.sermware_version = sermware_version;
    }

    /**
     * Object.clone makes a shallow copy, and it does not throw here because the class implements
     * Cloneable. The copy shares the same versions object, so changing fields on
     * copy.getVersions() also changes the original's nested object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
