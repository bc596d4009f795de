/*
 * Plays back one recorded camera file from a device and keeps a seek bar and time labels in step
 * with the player. The device and file arrive as sticky EventBus events, delivered when the
 * activity registers in onCreate, so both lateinit fields must be posted before the activity
 * starts. Progress runs through mHandler: each refresh message reads the player position, updates
 * the UI and posts the next one a second later, until isCom marks the end of playback. Player
 * times are whole seconds formatted through Date, and seek bar values are second offsets from the
 * start time. Tapping the video flips orientation, and onConfigurationChanged swaps between the
 * framed portrait layout and a full-screen landscape one.
 */
package com.welvetro.mindor.business.camera

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.blankj.utilcode.util.ToastUtils
import com.lib.funsdk.support.FunError
import com.lib.funsdk.support.models.FunDevice
import com.lib.funsdk.support.models.FunFileData
import com.welvetro.mindor.R
import com.uuzuche.lib_zxing.DisplayUtil
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_his_video.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HisVideoActivity : TitleBarActivity(), MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Supplies devSn and CurrChannel for playback; set only by the sticky FunDevice subscriber.
     */
    private lateinit var mFunDevice: FunDevice
    /**
     * Set by the sticky FunFileData subscriber; replayed from scratch when play is tapped after
     * playback has finished.
     */
    private lateinit var recordFile: FunFileData

    private val MESSAGE_REFRESH_PROGRESS = 0x100
    private val MESSAGE_SET_IMAGE = 0x102

    /**
     * Last fromUser flag seen by onProgressChanged, so onStopTrackingTouch seeks only after a drag
     * by the user.
     */
    private var isFromUser: Boolean = false

    /**
     * End minus start time, used as the seek bar maximum and as the end test in refreshProgress;
     * for example, start 3600 and end 3900 give 300.
     */
    private var MaxProgress = 0

    /**
     * True once refreshProgress detects the end; it stops the refresh loop and makes the play
     * button restart from the file instead of resuming.
     */
    private var isCom = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_his_video)
        // Must come before playRecordVideoByFile, since registering is what delivers the sticky
        // events that fill mFunDevice and recordFile.
        EventBus.getDefault().register(this)
        setTitle(getString(R.string.camera_record))
        mVideoView.setOnPreparedListener(this)
        mVideoView.setOnErrorListener(this)
        playRecordVideoByFile(recordFile)

        // A selected button means playing; after completion the player was stopped, so it must
        // reload the file rather than resume.
        iv_play.setOnClickListener {
            iv_play.isSelected = !iv_play.isSelected
            Log.d("iv_play", "isCom $isCom isPlaying: ${mVideoView.isPlaying}" +
                    "isSelected${iv_play.isSelected}")
            if (iv_play.isSelected) {
                if (isCom) {
                    isCom = !isCom
                    playRecordVideoByFile(recordFile)
                } else {
                    mVideoView.resume()
                }
            } else {
                if (mVideoView.isPlaying) {
                    mVideoView.pause()
                }
            }
        }
        // Info code 5508 enables the seek bar and starts the refresh loop after 500 ms.
        mVideoView.setOnInfoListener { player, what, extra ->
            if (what == 5508) {
                Log.d("wendev", "onCreate:MESSAGE_REFRESH_PROGRESS ")
                mSeekBar.isEnabled = true
                mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 500)
            }

            return@setOnInfoListener false
        }
        // Any landscape request switches to portrait and any other request to sensor landscape.
        mVideoView.setOnClickListener {
            it.isSelected = !it.isSelected
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                    requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        mSeekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * Seek bar progress is an offset, so the start time is added back; start 3600 and progress 120
     * seek to 3720.
     */
    private fun seekRecordVideo(progress: Int) {
        if (mVideoView != null) {
            val seekTime = mVideoView.startTime + progress
            mVideoView.seek(seekTime)
        }
    }


    /**
     * Only MESSAGE_REFRESH_PROGRESS is acted on; each one refreshes the UI and schedules the next.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MESSAGE_REFRESH_PROGRESS) {
                refreshProgress()
                resetProgressInterval()
            }
        }
    }


    override fun onDestroy() {
        // Pending refreshes are dropped first so none runs after playback stops.
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        if (mVideoView != null) {
            mVideoView.stopPlayback()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()

    }


    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    @Subscribe(sticky = true)
    fun getVideo(video: FunFileData) {
        recordFile = video
    }

    @Subscribe(sticky = true)
    fun getVideo(device: FunDevice) {
        mFunDevice = device
    }

    /**
     * Stops any current playback and shows a loading dialog that onPrepared or onError dismisses.
     */
    private fun playRecordVideoByFile(recordFile: FunFileData) {
        //回放文件
        mVideoView.stopPlayback()
        loadingWithDialog()
        mVideoView.playRecordByFile(mFunDevice.devSn, recordFile.getFileData(), mFunDevice.CurrChannel)
        mVideoView.setMediaSound(true)
        tv_time.text = recordFile.beginDateStr
    }


    /**
     * Sets up the seek range and time labels, then marks the play button as playing.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        dismissLoadingDialog()
        //显示进度条。
        Log.d("wendev", "onPrepared: ")
        refreshPlayInfo()

        //抓取一帧图像
        val image = mVideoView.captureImage(null)
        val msg = Message.obtain()
        msg.what = MESSAGE_SET_IMAGE
        msg.obj = image
        mHandler.sendMessageDelayed(msg, 200)
        iv_play.isSelected = true
    }

    /**
     * With start 3600 and end 3900 the bar runs from 0 to 300; if either time is not positive or
     * end is not after start, the loop is cancelled instead.
     */
    private fun refreshPlayInfo() {
        val startTm = mVideoView.getStartTime()
        val endTm = mVideoView.getEndTime()

        MaxProgress = endTm - startTm
        Log.i("startTm", "TTTT----$startTm")
        Log.i("endTm", "TTTT----$endTm")
        Log.i("MaxProgress", "TTT----$MaxProgress")

        if (startTm > 0 && endTm > startTm) {
            val format = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
            tv_current.text = format.format(Date(startTm.toLong() * 1000))
            tv_total.text = format.format(Date(endTm.toLong() * 1000))
            mSeekBar!!.max = MaxProgress
            mSeekBar!!.setProgress(0)
            resetProgressInterval()
        } else {
            cleanProgressInterval()
        }
    }

    /**
     * Removing first keeps at most one refresh queued; nothing is posted once isCom is set.
     */
    private fun resetProgressInterval() {
        mHandler?.apply {
            removeMessages(MESSAGE_REFRESH_PROGRESS)

            if (!isCom) {
                sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 1000)

            }

        }
    }

    private fun cleanProgressInterval() {
        mHandler?.apply {
            removeMessages(MESSAGE_REFRESH_PROGRESS)
        }
    }


    /**
     * A position of zero or less is ignored. With start 3600, MaxProgress 300 and position 3900,
     * the offset 300 reaches the maximum, so playback is marked complete, the bar disabled and the
     * player stopped before the label and bar are set to the end time.
     */
    private fun refreshProgress() {

        var pts = mVideoView.position

        if (pts > 0) {
            val format = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
            //播放结束
            if (pts - mVideoView.getStartTime() >= MaxProgress) {
                Log.d("TTT", "播放完成: ")
                isCom = true
                pts = mVideoView.getEndTime()
                mSeekBar!!.isEnabled = false
                tv_current.text = format.format(Date(mVideoView.getStartTime().toLong() * 1000))
                mVideoView.stopPlayback()
                iv_play.isSelected = false
            }


            tv_current.text = format.format(Date(pts.toLong() * 1000))
            Log.i("TTTT", "TTTT----" + format.format(Date(pts.toLong() * 1000)))
            mSeekBar!!.progress = pts - mVideoView.getStartTime()

        }
    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }


    /**
     * Returning true marks the error as handled; the message text comes from the extra code.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        dismissLoadingDialog()
        ToastUtils.showShort(resources.getString(R.string.media_play_error) + " : " + FunError.getErrorStr(extra))
        return true
    }


    /**
     * During a drag only the label previews the target time; the seek itself waits for release.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        this.isFromUser = fromUser
        if (fromUser) {
            val seekTime = progress + mVideoView.getStartTime()
            val format = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
            tv_current.text = format.format(Date(seekTime.toLong() * 1000))
            Log.i("seekRecordVideo", "TTTT----" + format.format(Date(seekTime.toLong() * 1000)))
        }
    }

    /**
     * Without removing the queued refresh, it could write the pre-seek position back to the label
     * and bar.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (isFromUser) {
            if (mHandler != null) {
                seekRecordVideo(seekBar.progress)
                mHandler.removeMessages(MESSAGE_REFRESH_PROGRESS)
                var seekTime = seekBar.progress + mVideoView.getStartTime()
                val format = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                tv_current.text = format.format(Date(seekTime.toLong() * 1000))
                Log.i("seekRecordVideo stop", "TTTT----" + format.format(Date(seekTime.toLong() * 1000)))
            }
        }
    }


    /**
     * Landscape goes full-screen only while playing; portrait always restores the framed layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoView.isPlaying) {
                showLand()
            }
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortrait()
        }

        super.onConfigurationChanged(newConfig)

    }

    /**
     * Restores the chrome and the fixed dp sizes and margins of the container and video.
     */
    private fun showPortrait() {
        titleBar.visibility = View.VISIBLE
        tv_blue_bg.visibility = View.VISIBLE
        rl_bg2.visibility = View.VISIBLE
        tv_time.visibility = View.VISIBLE
        iv_play.visibility = View.VISIBLE

        var params = rl_bg1.getLayoutParams() as RelativeLayout.LayoutParams
        params!!.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params!!.height = DisplayUtil.dip2px(this, 459f)
        params.topMargin = DisplayUtil.dip2px(this, 63f)
        params.leftMargin = DisplayUtil.dip2px(this, 6f)
        params.rightMargin = DisplayUtil.dip2px(this, 6f)
        rl_bg1.setLayoutParams(params)


        params = mVideoView.getLayoutParams() as RelativeLayout.LayoutParams
        params!!.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params!!.height = DisplayUtil.dip2px(this, 195f)
        params.leftMargin = DisplayUtil.dip2px(this, 14f)
        params.rightMargin = DisplayUtil.dip2px(this, 14f)
        params.topMargin = DisplayUtil.dip2px(this, 12f)
        mVideoView.setLayoutParams(params)
    }

    /**
     * Hides the chrome and lets the container and video fill the screen with no margins.
     */
    private fun showLand() {
        titleBar.visibility = View.GONE
        tv_blue_bg.visibility = View.GONE
        rl_bg2.visibility = View.GONE
        tv_time.visibility = View.GONE
        iv_play.visibility = View.GONE

        var params = rl_bg1.getLayoutParams() as RelativeLayout.LayoutParams
        params!!.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params!!.height = RelativeLayout.LayoutParams.MATCH_PARENT
        params.topMargin = DisplayUtil.dip2px(this, 0f)
        params.leftMargin = DisplayUtil.dip2px(this, 0f)
        params.rightMargin = DisplayUtil.dip2px(this, 0f)
        rl_bg1.setLayoutParams(params)

        params = mVideoView.getLayoutParams() as RelativeLayout.LayoutParams
        params!!.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params!!.height = RelativeLayout.LayoutParams.MATCH_PARENT
        params.leftMargin = DisplayUtil.dip2px(this, 0f)
        params.rightMargin = DisplayUtil.dip2px(this, 0f)
        params.topMargin = DisplayUtil.dip2px(this, 0f)
        mVideoView.setLayoutParams(params)
    }


}
