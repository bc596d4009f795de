/*
 * Serializable hardware record of id, type, firmware and hardware version strings, plus an int
 * userBin defaulting to 0.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class PlugHardInfo implements Serializable {
    public String equipmentId;
    public String TypeID;
    public String firmware_version;
    public String hardware_version;
    public String productId;
    public int userBin;

}
