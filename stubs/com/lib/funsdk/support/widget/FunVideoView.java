/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not
 * rebuilt, only the members this app calls. The video view shows nothing: no camera streams to it, so every play
 * request is answered with an error to the OnErrorListener, on the main thread. */
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lib.funsdk.support.models.FunStreamType;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

public class FunVideoView extends FrameLayout {
    /** Touch gestures on the picture, as indexes of the app's mode names. */
    public interface Listener {
        void getMode(int mode);
    }

    /** The SDK's error for a stream that cannot be opened. */
    private static final int NO_STREAM = -10005;

    public boolean bRecord;
    private MediaPlayer.OnErrorListener onErrorListener;
    private FunStreamType streamType = FunStreamType.STREAM_MAIN;

    public FunVideoView(Context context) {
        super(context);
    }

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setListener(Listener listener) {
    }

    public void setStreamType(FunStreamType type) {
        streamType = type;
    }

    public FunStreamType getStreamType() {
        return streamType;
    }

    public void setRealDevice(String devSn, int channel) {
        failToPlay();
    }

    public void playRecordByFile(String devSn, H264_DVR_FILE_DATA file, int channel) {
        failToPlay();
    }

    private void failToPlay() {
        post(() -> {
            if (onErrorListener != null) onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, NO_STREAM);
        });
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public void setMediaSound(boolean sound) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stopPlayback() {
    }

    public void seek(int time) {
    }

    public int getStartTime() {
        return 0;
    }

    public int getEndTime() {
        return 0;
    }

    public int getPosition() {
        return 0;
    }

    /** Nothing is playing, so there is no picture to save: null. */
    public String captureImage(String path) {
        return null;
    }

    public void startRecordVideo(String path) {
    }

    public void stopRecordVideo() {
    }

    public String getFilePath() {
        return null;
    }
}
