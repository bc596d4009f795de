/*
 * Holds a camera parameter reply as plain fields for Gson to fill from JSON. The outer object
 * carries Name, Ret and SessionID plus a list of parameter entries, and each entry nests one
 * exposure object and one gain object. Nothing here validates or converts values. Each getter
 * returns the stored value as Gson set it, and each setter replaces it, so callers read and write
 * the same objects Gson built.
 */
package com.welvetro.mindor.business.camera;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 摄像机参数
 */
public class CameraParam {

    /**
     * The JSON key contains a dot, which cannot appear in a Java field name, so this annotation is
     * what binds the list to "Camera.Param". Renaming the field is harmless, but changing the
     * string is not.
     */
    @SerializedName("Camera.Param")
    private List<CameraParamBean> CameraParamBeans;
    /**
     * These three fields have no annotation, so Gson matches them by their exact, case-sensitive
     * field names, and renaming any of them stops it being filled. Ret is an int, so when the key
     * is absent it reads as 0 and cannot be told apart from a sent 0.
     */
    private String Name;
    private int Ret;
    private String SessionID;

    /**
     * Returns null, not an empty list, when the reply had no "Camera.Param" key.
     */
    public List<CameraParamBean> getCameraParamBeans() {
        return CameraParamBeans;
    }

    public void setCameraParamBeans(List<CameraParamBean> cameraParamBeans) {
        CameraParamBeans = cameraParamBeans;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getRet() {
        return Ret;
    }

    public void setRet(int Ret) {
        this.Ret = Ret;
    }

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String SessionID) {
        this.SessionID = SessionID;
    }

    /**
     * One element of the parameter list. All its fields bind by their exact names, including the
     * mixed-case ones and those with underscores, so they must stay spelled as they are in the
     * JSON.
     */
    public static class CameraParamBean {

        /**
         * Int fields left out of the JSON stay 0 and String or object fields stay null, so a
         * missing setting looks the same as a zero or unset one.
         */
        private int AeSensitivity;
        private String ApertureMode;
        private String BLCMode;
        private String DayNightColor;
        private int Day_nfLevel;
        private int DncThr;
        private int ElecLevel;
        private String EsShutter;
        /**
         * Nested objects bind only when the JSON holds an object under the same key. If the key is
         * absent the getter returns null, and callers must check before reading inside it.
         */
        private ExposureParamBean ExposureParam;
        private GainParamBean GainParam;
        private int IRCUTMode;
        private int InfraredSwap;
        private int IrcutSwap;
        private int Night_nfLevel;
        private String PictureFlip;
        private String PictureMirror;
        private String RejectFlicker;
        private String WhiteBalance;

        public int getAeSensitivity() {
            return AeSensitivity;
        }

        public void setAeSensitivity(int AeSensitivity) {
            this.AeSensitivity = AeSensitivity;
        }

        public String getApertureMode() {
            return ApertureMode;
        }

        public void setApertureMode(String ApertureMode) {
            this.ApertureMode = ApertureMode;
        }

        public String getBLCMode() {
            return BLCMode;
        }

        public void setBLCMode(String BLCMode) {
            this.BLCMode = BLCMode;
        }

        public String getDayNightColor() {
            return DayNightColor;
        }

        public void setDayNightColor(String DayNightColor) {
            this.DayNightColor = DayNightColor;
        }

        public int getDay_nfLevel() {
            return Day_nfLevel;
        }

        public void setDay_nfLevel(int Day_nfLevel) {
            this.Day_nfLevel = Day_nfLevel;
        }

        public int getDncThr() {
            return DncThr;
        }

        public void setDncThr(int DncThr) {
            this.DncThr = DncThr;
        }

        public int getElecLevel() {
            return ElecLevel;
        }

        public void setElecLevel(int ElecLevel) {
            this.ElecLevel = ElecLevel;
        }

        public String getEsShutter() {
            return EsShutter;
        }

        public void setEsShutter(String EsShutter) {
            this.EsShutter = EsShutter;
        }

        public ExposureParamBean getExposureParam() {
            return ExposureParam;
        }

        public void setExposureParam(ExposureParamBean ExposureParam) {
            this.ExposureParam = ExposureParam;
        }

        public GainParamBean getGainParam() {
            return GainParam;
        }

        public void setGainParam(GainParamBean GainParam) {
            this.GainParam = GainParam;
        }

        public int getIRCUTMode() {
            return IRCUTMode;
        }

        public void setIRCUTMode(int IRCUTMode) {
            this.IRCUTMode = IRCUTMode;
        }

        public int getInfraredSwap() {
            return InfraredSwap;
        }

        public void setInfraredSwap(int InfraredSwap) {
            this.InfraredSwap = InfraredSwap;
        }

        public int getIrcutSwap() {
            return IrcutSwap;
        }

        public void setIrcutSwap(int IrcutSwap) {
            this.IrcutSwap = IrcutSwap;
        }

        public int getNight_nfLevel() {
            return Night_nfLevel;
        }

        public void setNight_nfLevel(int Night_nfLevel) {
            this.Night_nfLevel = Night_nfLevel;
        }

        public String getPictureFlip() {
            return PictureFlip;
        }

        public void setPictureFlip(String PictureFlip) {
            this.PictureFlip = PictureFlip;
        }

        public String getPictureMirror() {
            return PictureMirror;
        }

        public void setPictureMirror(String PictureMirror) {
            this.PictureMirror = PictureMirror;
        }

        public String getRejectFlicker() {
            return RejectFlicker;
        }

        public void setRejectFlicker(String RejectFlicker) {
            this.RejectFlicker = RejectFlicker;
        }

        public String getWhiteBalance() {
            return WhiteBalance;
        }

        public void setWhiteBalance(String WhiteBalance) {
            this.WhiteBalance = WhiteBalance;
        }

        /**
         * Exposure settings nested inside a parameter entry. The two time limits are kept as
         * strings exactly as received, with no parsing into numbers.
         */
        public static class ExposureParamBean {

            private String LeastTime;
            private int Level;
            private String MostTime;

            public String getLeastTime() {
                return LeastTime;
            }

            public void setLeastTime(String LeastTime) {
                this.LeastTime = LeastTime;
            }

            public int getLevel() {
                return Level;
            }

            public void setLevel(int Level) {
                this.Level = Level;
            }

            public String getMostTime() {
                return MostTime;
            }

            public void setMostTime(String MostTime) {
                this.MostTime = MostTime;
            }
        }

        /**
         * Gain settings nested inside a parameter entry, both held as raw ints with no range
         * checks.
         */
        public static class GainParamBean {

            private int AutoGain;
            private int Gain;

            public int getAutoGain() {
                return AutoGain;
            }

            public void setAutoGain(int AutoGain) {
                this.AutoGain = AutoGain;
            }

            public int getGain() {
                return Gain;
            }

            public void setGain(int Gain) {
                this.Gain = Gain;
            }
        }
    }
}
