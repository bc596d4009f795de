/*
 * Holds the server's list of sui remotes paired with gateways. Each entry carries its gateway,
 * unicast address, name, paster name, product id and power items, plus a mutable select flag for
 * marking entries. Only data, not code or message, has a getter.
 */
package com.telink.ble.mesh.activity.bean;

import java.util.List;

/**
 * Wireless remotes (sui) paired with a gateway.
 */
public class SuiAllBean {
    private int code;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String gateway;
        /**
         * Kept as a string, not an int address.
         */
        private String unicast;
        private String name;
        private boolean select;
        private String pasterName;
        private String pid;
        /**
         * Returned unparsed; interpreting it is left to the caller.
         */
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

        public String getUnicast() {
            return unicast;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
