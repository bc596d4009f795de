/*
 * Holds a volume reply as plain Gson-filled fields: Name, Ret and SessionID at the top, and a list
 * of entries each giving an audio mode and left and right volume values.
 */
package com.welvetro.mindor.business.camera;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 摄像机音量
 */
public class CameraVolume {

    private String Name;
    private int Ret;
    private String SessionID;
    /**
     * The key has a dot, so only this annotation binds it. Gson reads and writes the field
     * directly, so the getter and setter names play no part.
     */
    @SerializedName("fVideo.Volume")
    private List<FVideoVolumeBean> fVideoVolume;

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

    public List<FVideoVolumeBean> getFVideoVolume() {
        return fVideoVolume;
    }

    public void setFVideoVolume(List<FVideoVolumeBean> fVideoVolume) {
        this.fVideoVolume = fVideoVolume;
    }

    /**
     * One volume entry. Its fields bind by exact name, and its two ints read as 0 when absent.
     */
    public static class FVideoVolumeBean {

        private String AudioMode;
        private int LeftVolume;
        private int RightVolume;

        public String getAudioMode() {
            return AudioMode;
        }

        public void setAudioMode(String AudioMode) {
            this.AudioMode = AudioMode;
        }

        public int getLeftVolume() {
            return LeftVolume;
        }

        public void setLeftVolume(int LeftVolume) {
            this.LeftVolume = LeftVolume;
        }

        public int getRightVolume() {
            return RightVolume;
        }

        public void setRightVolume(int RightVolume) {
            this.RightVolume = RightVolume;
        }
    }
}
