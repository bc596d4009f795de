package com.welvetro.mindor.share;

import java.util.List;

/**
 * The user's shares: those given to others (owners) and those received (gives). Each names the
 * other account (the one shared with, or the sharer) and the devices shared.
 */
public class ShareReceiveBean {
    public DataBean data;

    public static class DataBean {
        public List<OwnersBean> owners;
        public List<GivesBean> gives;

        /**
         * Both lists share this shape. The empty subclasses only let owners and gives be told
         * apart by type.
         */
        public static class ShareBean {
            public String nickName;
            public List<ScanCodeDeviceBean> equipments;
        }

        public static class OwnersBean extends ShareBean {
        }

        public static class GivesBean extends ShareBean {
        }
    }
}
