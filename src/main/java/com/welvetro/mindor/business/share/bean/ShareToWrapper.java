package com.welvetro.mindor.business.share.bean;

import com.welvetro.mindor.share.ShareReceiveBean;

import java.util.List;

/**
 * Holds the owners list as given, without copying it.
 */
public class ShareToWrapper {

    public List<ShareReceiveBean.DataBean.OwnersBean> owners;

    public ShareToWrapper(List<ShareReceiveBean.DataBean.OwnersBean> owners) {
        this.owners = owners;
    }
}
