/*
 * Wraps one lazily created SoundPool that plays one stream at a time on the system audio stream.
 * Nine raw sounds are loaded when it is built. Playback is skipped while the "audio_mute"
 * preference is true, and pause stops all sounds.
 */
package com.welvetro.mindor.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.welvetro.mindor.R;
import com.braderio.utils.SpUtils;

public class SoundPoolUtil {

    private final SoundPool soundPool;

    private static SoundPoolUtil soundPoolUtil;

    /**
     * Only the context from the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static SoundPoolUtil getInstance(Context context) {
        if (soundPoolUtil == null) {
            soundPoolUtil = new SoundPoolUtil(context);
        }
        return soundPoolUtil;
    }

    private SoundPoolUtil(Context context) {
        //声明SoundPool变量为soundPool，通过SoundPool的构造方法创建对象。第一参数是支持的音频数，第二个参数是音乐的类型，第三个参数是播放的品质。
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);

        //加载声音文件，放进“音乐池”。
        soundPool.load(context, R.raw.water_di, 1);
        // load returns a sound ID, and play expects that ID rather than the raw resource ID.
        soundPool.load(context, R.raw.ap1, 1);
        soundPool.load(context, R.raw.ap2, 1);
        soundPool.load(context,R.raw.ap3,1);
        soundPool.load(context,R.raw.smart1,1);
        soundPool.load(context,R.raw.smart2,1);
        soundPool.load(context,R.raw.dididi,1);
        soundPool.load(context,R.raw.camera_ring,1);
        soundPool.load(context,R.raw.smart_loading,1);

    }

    /**
     * 播放声音。
     *
     * @param number-声音文件在raw中的号码。
     */
    public void play(int number) {
        Log.d("tag","number " + number);
        // The mute flag is read on every call, so changing it takes effect on the next play.
        if(SpUtils.getBoolean(Utils.getApp(),"audio_mute",false)){
            return;
        }
        soundPool.play(number, 1, 1, 0, 0, 1);
    }



    /**
     * 播放声音。
     *
     * @param number-声音文件在raw中的号码。
     * @param loop 设置是否循环
     */
    public void play(int number,int loop) {
        Log.d("tag","number " + number);
        if(SpUtils.getBoolean(Utils.getApp(),"audio_mute",false)){
            return;
        }
        // loop is passed straight to SoundPool: 0 plays once, -1 repeats until stopped, n plays n
        // extra times.
        soundPool.play(number, 1, 1, 0, loop, 1);
    }


    /**
     * 暂停所有声音。
     *
     * @param number-声音文件在raw中的号码。
     */
    public void pause(int number) {
        Log.d("tag","number " + number);
        // autoPause pauses every active stream, so number is only logged.
        soundPool.autoPause();
    }

}
