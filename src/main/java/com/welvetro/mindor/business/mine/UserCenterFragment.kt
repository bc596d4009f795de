/*
 * Shows the signed-in user's profile and device counts, and links to other screens through its
 * rows. Both are reloaded with two HTTP GET requests each time the fragment resumes or the user
 * pulls to refresh. Each success callback puts the raw response body into a Message, with what set
 * to 601 for counts or 602 for the profile, and sends it to responseHandler. The handler parses
 * the JSON with Gson and fills the views. No request is sent when UserZone.getUser returns null.
 */
package com.welvetro.mindor.business.mine

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.mine.help.HelpActivity
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.share.OnLineCountBean
import com.welvetro.mindor.share.ShareManagerActivity
import com.welvetro.mindor.share.UserMsgBean
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_mine_n.*

class UserCenterFragment : BaseFragment() {

    // 601: device counts, 602: user profile
    private val responseHandler: Handler = Handler { msg ->
        try {
            // Only this count branch ends the refresh and load-more states, so the pull-to-refresh
            // spinner stops when the count reply arrives, not the profile reply.
            if (msg.what == 601) {
                val gson = Gson()
                val bean: OnLineCountBean = gson.fromJson(
                    msg.obj as String,
                    OnLineCountBean::class.java
                )
                tvTotal.text = bean.data.equipmentCount.toString()
                tvOnline.text = bean.data.onlineCount.toString()
                // A readIf of 0 hides the dot, and any other value shows it.
                ivDot.visibility = if (bean.data.readIf == 0) View.GONE else View.VISIBLE
                sm_fragment_mine.finishLoadMore()
                sm_fragment_mine.finishRefresh()
                return@Handler false
            }
            if (msg.what == 602) {
                val gson = Gson()
                val bean: UserMsgBean = gson.fromJson(msg.obj as String, UserMsgBean::class.java)
                // Any code other than 200 leaves the name, ID and photo as they were.
                if (bean.code == 200) {
                    tvName.text = bean.data.nickName
                    tvID.text = "ID:" + bean.data.userId
                    // Both caches are skipped, so a new photo at the same URL is fetched again.
                    // The current drawable is the placeholder, so the old photo stays until the
                    // new one loads, and img_photo01 is shown on error.
                    val options = RequestOptions.circleCropTransform()
                        .error(R.mipmap.img_photo01)
                        .placeholder(ivHead.drawable)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                    Glide.with(requireContext())
                        .load(bean.data.headPortrait)
                        .apply(options)
                        .into(ivHead)
                }
                return@Handler false
            }
        } catch (e: Exception) {
            // A failed cast or parse lands here and ends in the same false result as the normal
            // path, so no view is changed.
            false

        }
        // Returning false passes the message on to Handler.handleMessage, which adds nothing
        // beyond the work already done above.
        false
    }

    companion object {
        fun newInstance(): UserCenterFragment {
            return UserCenterFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_mine_n, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only click and refresh listeners are set here; the first data load comes from onResume.
        setListen()
    }

    private fun setListen() {
        rlAbout.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
        }

        rlAsk.setOnClickListener {
            openActivity(HelpActivity::class.java)
        }

        rlUpdate.setOnClickListener {
            openActivity(WifiPlugCheckActivity::class.java)
        }

        rlUser.setOnClickListener {
            startActivity(Intent(context, UserActivity::class.java))
        }

        rlShare.setOnClickListener {
            startActivity(Intent(context, ShareManagerActivity::class.java))
        }

        rlMsg.setOnClickListener {
            openActivity(MsgActivity::class.java)
        }

        rlSetting.setOnClickListener {
            // When no user is stored, the userId extra is null.
            val user = UserZone.getUser(context)
            startActivity(Intent(context, AudioSettingActivity::class.java).apply {
                putExtra("userId", user?.userId)
            })
        }

        // Load-more is turned off, so only pull-to-refresh triggers the two requests.
        sm_fragment_mine.setEnableLoadMore(false)
        sm_fragment_mine.setOnRefreshListener {
            getOnlineCount()
            getUserMsg()
        }
    }

    // Reloading on every resume means changes made in the screens opened from here show up on
    // return.
    override fun onResume() {
        super.onResume()
        getOnlineCount()
        getUserMsg()
    }

    private fun getUserMsg() {
        val userInfo = UserZone.getUser(context)
        userInfo?.let {
            OkGo.get<String>("https://api.smarthome.example/api/app/user/loadInfo")
                .params("userId", it.userId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        val message = Message()
                        message.what = 602
                        message.obj = response?.body()
                        responseHandler.sendMessage(message)
                    }
                })
        }
    }

    private fun getOnlineCount() {
        val userInfo = UserZone.getUser(context)
        userInfo?.let {
            OkGo.get<String>("https://api.smarthome.example/api/app/dc/getDeviceCount")
                .params("userId", it.userId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        val message = Message()
                        message.what = 601
                        message.obj = response?.body()
                        responseHandler.sendMessage(message)
                    }

                    // Only the count request ends the refresh on error; the safe call skips this
                    // when the view reference is null.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        sm_fragment_mine?.finishRefresh()
                    }
                })
        }
    }

}
