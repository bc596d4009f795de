/*
 * Holds the server's list of mesh remotes (pasters), each with an id, product id and name. Each
 * entry also has a select flag with a setter for marking picks in a list.
 */
package com.telink.ble.mesh.activity.bean;

import java.util.List;

/**
 * Mesh remotes (pasters) known to the server.
 */
public class DeviceJoinBean {
    /**
     * code and message have no getters; only data is read through this class.
     */
    private int code;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pasterId;
        private String pid;
        private String name;
        private boolean select;

        public String getPasterId() {
            return pasterId;
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
