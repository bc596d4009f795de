package com.welvetro.mindor.business.share.bean;

import com.welvetro.mindor.share.ShareReceiveBean;

import java.util.List;

/**
 * Holds the received share list as given, without copying it.
 */
public class ReceiveWrapper {

    public List<ShareReceiveBean.DataBean.GivesBean> givesBeanList;

    public ReceiveWrapper(List<ShareReceiveBean.DataBean.GivesBean> givesBeanList) {
        this.givesBeanList = givesBeanList;
    }
}
