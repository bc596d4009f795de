/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class OPStorageManager extends BaseConfig {
    private String action;
    private int serialNo;
    private String type;
    private int partNo;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPartNo() {
        return partNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    @Override
    public String getConfigName() {
        return "OPStorageManager";
    }
}
