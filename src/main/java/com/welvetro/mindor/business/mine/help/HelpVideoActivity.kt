/*
 * Plays the video named by the "url" extra in a VideoView with the library's standard controller.
 * The player is paused, resumed and released along with the activity lifecycle. When the "delete"
 * extra is true, a title-bar button returns the url with RESULT_OK and closes the screen.
 */
package com.welvetro.mindor.business.mine.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity

class HelpVideoActivity : TitleBarActivity() {

    private var url: String = ""
    private var delete: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_video)
        setTitle("视频详情")
        delete = intent.getBooleanExtra("delete", false)
        if (delete) {
            titleBar.rightImageButton.visibility = View.VISIBLE
            titleBar.rightImageButton.setImageResource(R.drawable.ask_img_delete)
            // The url is read only when the button is clicked, after onCreate has assigned it
            // below, so the result carries the real url rather than the empty default.
            titleBar.rightImageButton.setOnClickListener {
                val intent = Intent()
                intent.putExtra("url", url)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            titleBar.rightImageButton.visibility = View.GONE
        }
        // This must run before start(), which hands url to the player. A missing extra throws
        // here.
        url = intent.getStringExtra("url")!!
        start()
    }

    /**
     * The source and the controller are attached before start(), so playback begins with both in
     * place.
     */
    fun start() {
        findViewById<VideoView>(R.id.mPlayer).setUrl(url)
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("", false)
        findViewById<VideoView>(R.id.mPlayer).setVideoController(controller)
        findViewById<VideoView>(R.id.mPlayer).start()
    }

    override fun onPause() {
        super.onPause()
        if(findViewById<VideoView>(R.id.mPlayer) != null) {
            findViewById<VideoView>(R.id.mPlayer).pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if(findViewById<VideoView>(R.id.mPlayer) != null) {
            findViewById<VideoView>(R.id.mPlayer).resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(findViewById<VideoView>(R.id.mPlayer) != null) {
            findViewById<VideoView>(R.id.mPlayer).release()
        }
    }
}
