package com.welvetro.mindor.entity;

/**
 * A device found on the LAN, and the Wi-Fi it is told to join.
 */
public class NetEntity {
    public String name;
    public String ssid;
    public String password;
    /**
     * Only PRODUCTID and DEVICEID lack setters; they are set only through the public fields.
     */
    public String PRODUCTID;
    public String DEVICEID;
    public int status;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public void setPassword(String password) { this.password = password; }
    public String getPRODUCTID() { return PRODUCTID; }
    public String getDEVICEID() { return DEVICEID; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
