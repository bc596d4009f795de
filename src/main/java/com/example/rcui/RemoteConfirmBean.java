package com.example.rcui;

/**
 * A remote to create or update, with its name, room and IR code set.
 */
public class RemoteConfirmBean {
    public String userId;
    public String productId;
    public String equipmentId;
    public String brandId;
    public String modeId;
    public String modeHead;
    public String deviceId;
    public String kfId;
    public String nick;
    public String rcRoom;
    /**
     * The only numeric id here; the other ids are strings, as in SmartConnectBean's reply.
     */
    public int infraredBinId;
    public String rcOperateCode;
}
