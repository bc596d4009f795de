/*
 * Holds search hits in the same classes as the goods home, so each hit also answers GoodSearch
 * with its kind's type string.
 */
package com.welvetro.mindor.entity;

import java.util.List;

/**
 * Goods search results, by kind.
 */
public class SearchWrapper {
    public DataBean data;

    public static class DataBean {
        public List<GoodHomeWrapper.Good> infoList;
        public List<GoodHomeWrapper.DataBean.SceneListBean> sceneList;
        public List<GoodHomeWrapper.DataBean.IntroduceListBean> introduceList;
    }
}
