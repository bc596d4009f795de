/* Stand-in for DKPlayer (com.dueeeke.videoplayer), not served by Maven Central: a plain stand-in video player that keeps its play state and plays nothing; only the members this app calls. */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout {
    public static final int SCREEN_SCALE_MATCH_PARENT = 5;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private int playState = STATE_IDLE;
    private boolean fullScreen;
    private long position;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The URL is ignored, so start never loads or decodes any media.
     */
    public void setUrl(String url) { }

    public void setVideoController(StandardVideoController controller) {
        removeAllViews();
        addView(controller);
    }

    public void setScreenScaleType(int type) { }

    public void addOnStateChangeListener(OnStateChangeListener listener) { listeners.add(listener); }

    public void start() { setPlayState(STATE_PLAYING); }

    public void pause() {
        if (playState == STATE_PLAYING) setPlayState(STATE_PAUSED);
    }

    public void resume() {
        if (playState == STATE_PAUSED) setPlayState(STATE_PLAYING);
    }

    public void release() {
        position = 0;
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() { return playState == STATE_PLAYING; }

    /** No media is decoded, so the length is unknown. */
    public long getDuration() { return 0; }

    public long getCurrentPosition() { return position; }

    public void seekTo(int position) { this.position = position; }

    /**
     * Only a flag is set: no view changes size and onPlayerStateChanged is never called, where the
     * library's player reports full screen through it.
     */
    public void startFullScreen() { fullScreen = true; }

    public void stopFullScreen() { fullScreen = false; }

    /** Back leaves full screen first, as a player does. */
    public boolean onBackPressed() {
        if (!fullScreen) return false;
        fullScreen = false;
        return true;
    }

    private void setPlayState(int state) {
        playState = state;
        for (OnStateChangeListener listener : listeners) listener.onPlayStateChanged(state);
    }
}
