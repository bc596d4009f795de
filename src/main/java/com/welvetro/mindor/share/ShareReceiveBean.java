package com.welvetro.mindor.share;

import java.util.List;

/**
 * The user's shares: those given to others (owners) and those received (gives).
 */
public class ShareReceiveBean {
    public DataBean data;

    public static class DataBean {
        public List<OwnersBean> owners;
        public List<GivesBean> gives;

        public static class OwnersBean {
        }

        public static class GivesBean {
        }
    }
}
