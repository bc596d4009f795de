/*
 * Plays one recorded clip, with a cover image, play/pause toggle, elapsed and total time labels
 * and a draggable seek bar. The path and name come from the intent; the path also gives the cover
 * image, and on newer Android it becomes a FileProvider URI before reaching videoView. A Handler
 * loop on message 100 moves the elapsed label and seek bar once a second, and playVideo, the seek
 * listener and the state listener each stop or restart that loop. When playback ends or fails, the
 * controls reset to zero and the player is released.
 */
package com.welvetro.mindor.business.camera

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.core.content.FileProvider
import com.dueeeke.videoplayer.player.VideoView
import com.welvetro.mindor.R
import com.utils.MyUtils
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_video_thumb.*
import java.io.File

class ThumbVideoActivity : TitleBarActivity() {
    /**
     * Starts as the raw file path from the intent and, on API 24 and above, is replaced by a
     * content URI string before it is given to videoView.
     */
    private var videoPath: String = ""
    private var videoName: String = ""
    private val TAG: String = "ThumbVideoActivity"
    /**
     * Holds the fromUser flag of the latest seek bar change; the handler's own progress updates
     * set it back to false.
     */
    private var isFromUser: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_thumb)
        setTitle(getString(R.string.camera_record))

        videoPath = intent.getStringExtra("videoPath")!!
        videoName = intent.getStringExtra("videoName")!!
        // Runs before the URI swap below, so the cover comes from the raw path; for example,
        // "/x/clip.mp4" loads "/x/clip.jpg".
        ImageLoader.load(iv_cover, videoPath.replace(".mp4", ".jpg"))

        // The third "_" segment of the name is the time label, so "a_b_1230" shows "1230"; names
        // with fewer than three segments leave the label untouched.
        val list: List<String> = videoName.split("_")
        if (list.size > 2) {
            tv_time.text = list[2]
        }

        // The button's selected state is the play/pause state. The cover is hidden on the first
        // tap and stays hidden.
        iv_play.setOnClickListener {
            iv_cover.visibility = View.GONE
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                iv_play.setImageResource(R.drawable.record_pause)
                playVideo()
            } else {
                iv_play.setImageResource(R.drawable.record_play)
                pauseVideo()
            }
        }

        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT)
        // From API 24 a plain file path is turned into a content URI through the
        // "<package>.fileProvider" authority, which must be declared in the manifest.
        if (Build.VERSION.SDK_INT >= 24) {//7.0及以上
            videoPath = FileProvider.getUriForFile(this, "$packageName.fileProvider", File(videoPath)).toString()
        }

        Log.d(TAG, "what: $videoPath")
        videoView.setUrl(videoPath)
        videoView.addOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                // On an error or state 5, the tick loop stops and the button, label and seek bar
                // return to their start values. The player is released, so a later tap on play
                // starts it again from the URL.
                if (playState == VideoView.STATE_ERROR || playState == 5) {
                    handler.removeMessages(100)
                    iv_play.isSelected = false
                    iv_play.setImageResource(R.drawable.record_play)
                    tv_current.text = "00:00"
                    SeekBar.progress = 0
                    videoView.release()
                } else if (playState == VideoView.STATE_PREPARED) {
                    tv_total.text = MyUtils.stringForTime(videoView.duration)
                    tv_current.text = MyUtils.stringForTime(videoView.currentPosition)
                    SeekBar.max = videoView.duration.toInt()
                }
                Log.d(TAG, "onPlayStateChanged: $playState")
            }
        })
        SeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                isFromUser = fromUser
                // The label follows the drag only while playing; progress set by the handler has
                // fromUser false, so it doesn't write the label twice.
                if (isFromUser && videoView.isPlaying) {
                    tv_current.text = MyUtils.stringForTime(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The tick loop stops first, so a pending tick can't move the bar back before the
                // seek takes effect. The loop restarts only after seekTo.
                handler.removeMessages(100)
                if (isFromUser) {
                    if (videoView.isPlaying) {
                        val seekTime = seekBar!!.progress
                        Log.d(TAG, "onStopTrackingTouch: $seekTime")
                        videoView.seekTo(seekTime)
                        handler.sendEmptyMessage(100)
                    } else {
                        // Dragging while paused or stopped does not seek; the bar snaps back to 0.
                        SeekBar.progress = 0
                    }
                }
            }

        })
        // An empty listener makes the cover clickable, so taps on it don't reach the views
        // beneath.
        iv_cover.setOnClickListener {}
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        videoView.release()
    }


    override fun onBackPressed() {
        // Activity back handling runs only when videoView's onBackPressed returns false.
        if (!videoView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    private fun pauseVideo() {
        videoView.pause()
    }

    private fun playVideo() {
        // Removing any queued tick before sending a new one keeps a single once-a-second loop,
        // even after repeated play taps.
        handler.removeMessages(100)
        handler.sendEmptyMessage(100)
        Log.d(TAG, "playVideo: $videoPath")
        videoView.start()
    }

    // Refreshes the current time and seek position once per second while playing
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                tv_current.text = MyUtils.stringForTime(videoView.currentPosition)
                sendEmptyMessageDelayed(100, 1000)
                SeekBar.progress = videoView.currentPosition.toInt()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape enters full screen only while playing; portrait always leaves it.
        if (resources
                 .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoView.isPlaying) {
                videoView.startFullScreen()
            }
        } else if (resources
                   .configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.stopFullScreen()
        }
        super.onConfigurationChanged(newConfig)
    }
}
