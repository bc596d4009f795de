package com.welvetro.mindor.share;

/**
 * Stand-by power setting of a plug.
 */
public class ElectricityGetResultBean {
    private int code;
    private String message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int status;
        private String delay;
        private String standbyPower;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDelay() {
            return delay;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public String getStandbyPower() {
            return standbyPower;
        }

        public void setStandbyPower(String standbyPower) {
            this.standbyPower = standbyPower;
        }
    }
}
