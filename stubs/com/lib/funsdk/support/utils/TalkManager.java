/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.utils;

/** Intercom with a camera. No camera answers, so no talk link is ever made and nothing is reported. */
public class TalkManager {
    public interface OnTalkButtonListener {
        boolean isPressed();

        void OnCreateLinkResult(int result);

        void OnCloseTalkResult(int result);

        void OnVoiceOperateResult(int type, int result);

        void onUpdateUI();
    }

    public TalkManager(String devSn, OnTalkButtonListener listener) {
    }

    public void startTalkByHalfDuplex(boolean isIPC, int channel) {
    }

    public void stopTalkByHalfDuplex() {
    }

    public void startTalkByDoubleDirection(boolean isIPC, int channel) {
    }

    public void stopTalkByDoubleDirection() {
    }

    public void stopTalkThread() {
    }

    public void sendStopTalkCommand() {
    }
}
