package com.telink.ble.mesh.activity.bean;

import java.util.List;

/**
 * Mesh remotes (pasters) known to the server.
 */
public class DeviceJoinBean {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String pasterId;
        private String pid;
        private String name;
        private boolean select;

        public String getPasterId() {
            return pasterId;
        }

        public void setPasterId(String pasterId) {
            this.pasterId = pasterId;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
