package com.welvetro.mindor.share;

/**
 * Which buttons of a switch have a timer or a countdown set.
 */
public class TimeShareBean {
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
        private ButBean but01;
        private ButBean but02;
        private ButBean but03;
        private ButBean but04;

        public ButBean getBut01() {
            return but01;
        }

        public void setBut01(ButBean but01) {
            this.but01 = but01;
        }

        public ButBean getBut02() {
            return but02;
        }

        public void setBut02(ButBean but02) {
            this.but02 = but02;
        }

        public ButBean getBut03() {
            return but03;
        }

        public void setBut03(ButBean but03) {
            this.but03 = but03;
        }

        public ButBean getBut04() {
            return but04;
        }

        public void setBut04(ButBean but04) {
            this.but04 = but04;
        }
    }

    public static class ButBean {
        private boolean isTimingIf;
        private boolean isTimingDelayIf;

        public boolean isTimingIf() {
            return isTimingIf;
        }

        public void setTimingIf(boolean isTimingIf) {
            this.isTimingIf = isTimingIf;
        }

        public boolean isTimingDelayIf() {
            return isTimingDelayIf;
        }

        public void setTimingDelayIf(boolean isTimingDelayIf) {
            this.isTimingDelayIf = isTimingDelayIf;
        }
    }
}
