/*
 * Plays one product video. onCreate reads module, id and url from the intent and reports a view
 * through addLookCount. It then sets up and starts mPlayer, which the lifecycle callbacks pause,
 * resume and release.
 */
package com.welvetro.mindor.business.find

import android.os.Bundle

import com.dueeeke.videocontroller.StandardVideoController
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity

import kotlinx.android.synthetic.main.activity_good_video.*

class GoodVideoActivity : TitleBarActivity() {
    private var id = 0
    private var module = ""
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_video)
        setTitle("")
        // A missing module or url extra throws here; a missing id falls back to 0.
        module = intent.getStringExtra("module")!!
        id = intent.getIntExtra("id", 0)
        url = intent.getStringExtra("url")!!
        addLookCount()
        start()
    }

    private fun addLookCount() {
        // A fire-and-forget PUT that passes id and module as query parameters; the reply is not
        // read.
        OkGo.put<String>("https://shop-api.example/api/found/gd/addLookCount?id=$id&module=$module")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {

                }
            })
    }

    fun start() {
        mPlayer.setUrl(url) //设置视频地址
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("", false)
        mPlayer.setVideoController(controller) //设置控制器
        mPlayer.start() //开始播放，不调用则不自动播放
    }

    override fun onPause() {
        super.onPause()
        if (mPlayer != null) {
            mPlayer.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mPlayer != null) {
            mPlayer.resume()
        }
    }

    // onPause and onResume pair up, so playback stops while the screen is hidden and continues on
    // return; release ends playback on destroy.
    override fun onDestroy() {
        super.onDestroy()
        if (mPlayer != null) {
            mPlayer.release()
        }
    }
}
