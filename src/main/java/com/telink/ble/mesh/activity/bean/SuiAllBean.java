package com.telink.ble.mesh.activity.bean;

import java.util.List;

/**
 * Wireless remotes (sui) paired with a gateway.
 */
public class SuiAllBean {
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
        private String gateway;
        private String unicast;
        private String name;
        private boolean select;
        private String pasterName;
        private String pid;
        private String powerItems;

        public String getPowerItems() {
            return powerItems;
        }

        public String getPasterName() {
            return pasterName;
        }

        public String getPid() {
            return pid;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getUnicast() {
            return unicast;
        }

        public void setUnicast(String unicast) {
            this.unicast = unicast;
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
