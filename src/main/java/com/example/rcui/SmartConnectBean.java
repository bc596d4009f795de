package com.example.rcui;

/**
 * Reply to learning a remote by smart matching: the user's rooms and the new remote.
 */
public class SmartConnectBean {
    public DataBean data;

    public static class DataBean {
        /**
         * All rooms come as one string, not a list.
         */
        public String rooms;
        public EntityBean entity;
    }

    public static class EntityBean {
        public String userId;
        public String productId;
        public String equipmentId;
        /**
         * brand_id, device_id and kfid are spelled differently from brandId, deviceId and kfId in
         * RemoteConfirmBean.
         */
        public String brand_id;
        public String modeId;
        public String modeHead;
        public String device_id;
        public String kfid;
        public String nick;
        public String rcRoom;
        public int infraredBinId;
        public String rcOperateCode;
    }
}
