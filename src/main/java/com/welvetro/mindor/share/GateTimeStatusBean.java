/*
 * Models a status response with an integer code, a message and a data payload, using private
 * fields behind getter and setter pairs. The payload carries its own hint time, a boolean flag and
 * a hints object. That hints object holds three button records, each with a unicast string and its
 * own hint time. The three button classes have the same fields but are separate types, so a value
 * of one cannot be assigned where another is expected.
 */
package com.welvetro.mindor.share;

import java.io.Serializable;

public class GateTimeStatusBean {

    /**
     * A primitive int, so it reads 0 when never set, while data and message stay null.
     */
    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The nested beans implement Serializable but the outer wrapper does not. So DataBean can be
     * Java-serialized on its own, while serializing the wrapper throws NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private HintsBean hints;
        private String hintTime;
        private boolean isTime;

        public HintsBean getHints() {
            return hints;
        }

        public void setHints(HintsBean hints) {
            this.hints = hints;
        }

        public String getHintTime() {
            return hintTime;
        }

        public void setHintTime(String hintTime) {
            this.hintTime = hintTime;
        }

        /**
         * The boolean getter is named isIsTime so that, under JavaBeans naming, it exposes a
         * property called isTime, matching the field. Renaming it changes what bean-based tooling
         * sees.
         */
        public boolean isIsTime() {
            return isTime;
        }

        public void setIsTime(boolean isTime) {
            this.isTime = isTime;
        }

        /**
         * btn1, btn2 and btn3 are independent and any of them may be null. Each carries a hintTime
         * that is separate from the DataBean-level hintTime.
         */
        public static class HintsBean implements Serializable {

            private Btn1Bean btn1;
            private Btn2Bean btn2;
            private Btn3Bean btn3;

            public Btn2Bean getBtn2() {
                return btn2;
            }

            public void setBtn2(Btn2Bean btn2) {
                this.btn2 = btn2;
            }

            public Btn3Bean getBtn3() {
                return btn3;
            }

            public void setBtn3(Btn3Bean btn3) {
                this.btn3 = btn3;
            }

            public Btn1Bean getBtn1() {
                return btn1;
            }

            public void setBtn1(Btn1Bean btn1) {
                this.btn1 = btn1;
            }

            /**
             * The same two-string shape is repeated in Btn2Bean and Btn3Bean. A change to one
             * button's fields must be made in all three classes to keep them consistent.
             */
            public static class Btn1Bean implements Serializable {

                private String unicast;
                private String hintTime;

                public String getUnicast() {
                    return unicast;
                }

                public void setUnicast(String unicast) {
                    this.unicast = unicast;
                }

                public String getHintTime() {
                    return hintTime;
                }

                public void setHintTime(String hintTime) {
                    this.hintTime = hintTime;
                }
            }

            public static class Btn3Bean implements Serializable {

                private String unicast;
                private String hintTime;

                public String getUnicast() {
                    return unicast;
                }

                public void setUnicast(String unicast) {
                    this.unicast = unicast;
                }

                public String getHintTime() {
                    return hintTime;
                }

                public void setHintTime(String hintTime) {
                    this.hintTime = hintTime;
                }
            }

            public static class Btn2Bean implements Serializable {

                private String unicast;
                private String hintTime;

                public String getUnicast() {
                    return unicast;
                }

                public void setUnicast(String unicast) {
                    this.unicast = unicast;
                }

                public String getHintTime() {
                    return hintTime;
                }

                public void setHintTime(String hintTime) {
                    this.hintTime = hintTime;
                }
            }
        }
    }
}
