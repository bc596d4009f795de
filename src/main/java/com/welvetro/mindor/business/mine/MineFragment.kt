/*
 * Shows the account screen: user profile, device totals, cache size and entries to other screens,
 * several of which require a stored login. onViewCreated subscribes to EventBus, measures the
 * cache, wires the click handlers and starts two GET requests whose bodies are posted to one
 * shared Handler tagged 601 or 602. That Handler parses the JSON with Gson and fills the views,
 * and pull-to-refresh sends both requests again. The EventBus registration made in onViewCreated
 * is undone in onDestroyView.
 */
package com.welvetro.mindor.business.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.mine.help.HelpActivity
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.common.FastBlurUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.ChangeWall
import com.welvetro.mindor.entity.FreshMsg
import com.welvetro.mindor.share.OnLineCountBean
import com.welvetro.mindor.share.ShareManagerActivity
import com.welvetro.mindor.share.UserMsgBean
import com.braderio.base.components.BaseFragment
import com.braderio.utils.FileUtils

import com.blankj.utilcode.util.SPUtils

import kotlinx.android.synthetic.main.fragment_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to restore.
         */
        fun newInstance(): MineFragment = MineFragment()
    }

    private lateinit var viewModel: DeviceViewModel
    /**
     * Shared by cache deletion and cache-size measurement, so both work on the same cacheDir.
     */
    internal var fileUtils = FileUtils()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView; greenrobot EventBus throws if the same
        // subscriber registers twice, so a second registration without the unregister would fail.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        getCacheSize()
        setListen()
        getOnlineCount()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Every row that needs an account checks UserZone.isLogin first and, if not logged in, opens
     * LoginHomeActivity and returns from the lambda instead of opening the target.
     */
    private fun setListen(){

        rl_about_fragment_me.setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }
        rl_ad_fragment_me.setOnClickListener {
            openActivity(HelpActivity::class.java)
        }
        rl_update_fragment_me.setOnClickListener {
            openActivity(UpdateActivity::class.java)

        }
        rl_ke_fragment_me.setOnClickListener {
            if (!UserZone.isLogin(requireContext())) {
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            val myIntent = Intent(context, MyServiceActivity::class.java)
            startActivity(myIntent)
        }
        rl_user_info_fragment_me.setOnClickListener {
            if (!UserZone.isLogin(requireContext())) {
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            val intent = Intent(context, UserActivity::class.java)
            startActivity(intent)
        }
        rl_mine_fragment_me.setOnClickListener {
            if (!UserZone.isLogin(requireContext())) {
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            val intent = Intent(context, UserActivity::class.java)
            startActivity(intent)
        }
        rl_share_fragment_me.setOnClickListener {
            if (!UserZone.isLogin(requireContext())) {
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            val intent = Intent(context, ShareManagerActivity::class.java)
            startActivity(intent)
        }
        rl_cache_fragment_me.setOnClickListener {
            ConfirmDialog.newInstance()
                    .setTitle("确认删除缓存")
                    .setContent("将删除该软件在本机里的数据缓存")
                    .setListen {
                        if (it) {
                            // Runs only when the dialog reports confirmation (it == true): the
                            // cache directory is deleted, the "rebate_wifi" SharedPreferences file
                            // is cleared, then the size label is recomputed so it shows the
                            // emptied cache.
                            fileUtils.delete(requireContext().cacheDir)
                            val sp = SPUtils.getInstance("rebate_wifi")
                            sp.clear()
                            getCacheSize()
                            TipBtnDialog.newInstance()
                                    .setListen {

                                    }
                                    .setIcon(R.drawable.ic_me_done)
                                    .setTitle("清除成功！")
                                    .setBtn("我知道了")
                                    .show(childFragmentManager, "")
                        }
                    }
                    .show(childFragmentManager, "")
        }
        rl_notice_fragment_me.setOnClickListener {
            goToNotice()
        }
        rl_msg.setOnClickListener {
            openActivity(MsgActivity::class.java)
        }
        rl_set_fragment_me.setOnClickListener {
            val bean = UserZone.getUser(context)
            val myIntent = Intent(context, AudioSettingActivity::class.java)
            // With no stored user the extra is put as null.
            myIntent.putExtra("userId",bean?.userId)
            startActivity(myIntent)
        }
        tv_setting.setOnClickListener {

        }
        // Called here as well as on refresh, so the profile also loads when the view is first
        // built.
        getUserMsg()
        // Only pull-down refresh is used; load-more is off.
        sm_fragment_mine.setEnableLoadMore(false)
        sm_fragment_mine.setOnRefreshListener {
            getOnlineCount()
            getUserMsg()
        }
    }

    /**
     * Requests the profile for the stored user and hands the raw body to responseHandler as
     * message 602; without a stored user nothing is sent. There is no onError, so a failed request
     * leaves the header unchanged.
     */
    private fun getUserMsg(){
        val bean = UserZone.getUser(context)
        if(bean!=null){
            OkGo.get<String>("https://api.vendor.example/api/app/user/loadInfo")
                    .params("userId",bean.userId)
                    .execute(object : StringCallback() {

                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG","getNum_onSuccess"+response?.body())

                            val msg = Message()
                            msg.what = 602
                            msg.obj = response?.body()
                            responseHandler.sendMessage(msg)
                        }

                    })
        }
    }

    /**
     * Requests device counts and posts message 601 on both success and error, so the handler is
     * the single place that ends the refresh spinner.
     */
    private fun getOnlineCount(){
        val bean = UserZone.getUser(context)
        if(bean!=null){
            OkGo.get<String>("https://api.vendor.example/api/app/dc/getDeviceCount")
                    .params("userId",bean.userId)
                    .execute(object : StringCallback() {

                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG","getNum_onSuccess"+response?.body())

                            val msg = Message()
                            msg.what = 601
                            msg.obj = response?.body()
                            responseHandler.sendMessage(msg)
                        }

                        override fun onError(response: Response<String>?) {
                            // The empty message has a null obj, so the String cast in the handler
                            // throws and its catch stops the refresh spinner.
                            responseHandler.sendEmptyMessage(601)
                        }

                    })
        } else {
            sm_fragment_mine.finishRefresh()
        }
    }

    // 601: device counts, 602: user profile
    private val responseHandler = Handler(Handler.Callback {
        if (it.what == 601) {

            try {
                val gson = Gson()
                val bean = gson.fromJson<OnLineCountBean>(it.obj as String, OnLineCountBean::class.java)
                // Labels are built by appending the numbers to string resources, e.g.
                // equipmentCount 5 gives the total_equipment text followed by "5".
                tv_device_all_two_fragment_me.text = getString(R.string.total_equipment) + bean.data.equipmentCount
                tv_device_on_fragment_me.text = getString(R.string.equipment_online) + bean.data.onlineCount
                // readIf 0 hides the dot; any other value, such as 1 or 3, shows it.
                iv_dot.visibility = if (bean.data.readIf == 0) View.GONE else View.VISIBLE
                // The notice row is hidden every time a count reply parses.
                rl_notice_fragment_me.visibility =View.GONE
                tv_version_fragment_me.text ="3.1.246"

                // The pull-to-refresh spinner is stopped when a device-count reply arrives, fails
                // or does not parse, and when no user is stored.
                sm_fragment_mine.finishLoadMore()
                sm_fragment_mine.finishRefresh()
            }catch (e:Exception){
                sm_fragment_mine?.finishRefresh()
            }
        }else if (it.what == 602) {
            try {
                val gson = Gson()
                val bean = gson.fromJson<UserMsgBean>(it.obj as String, UserMsgBean::class.java)
                // Only code 200 updates the header; other codes and parse failures leave the name,
                // ID and avatar as they were.
                if(bean.code==200){
                    tv_name_fragment_me.text = bean.data.nickName
                    tv_id_fragment_me.text = bean.data.userId
                    // Circle-cropped, with img_photo01 shown if loading fails; memory and disk
                    // caching are both skipped, so each load fetches the avatar again rather than
                    // reusing a stored copy.
                    val opt = RequestOptions.circleCropTransform()
                            .error(R.mipmap.img_photo01)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE); //不做磁盘缓存
                    Glide.with(requireContext()).load(bean.data.headPortrait).apply(opt).into(iv_head_fragment_me)
                }
            }catch (e:Exception){

            }
        }
        // Returning false lets the Handler's own handleMessage run too; the base Handler does
        // nothing there.
        false
    })

    /**
     * Chooses a settings intent by API level, checking branches top down: API 26 uses the
     * APP_PACKAGE extra, 21 to 25 use app_package and app_uid, 19 opens the app details page, and
     * 20 fails the KITKAT equality test and falls to the GINGERBREAD branch. Exceptions, such as
     * no activity handling the intent, are caught and printed.
     */
    private fun goToNotice() {
        try {
            val intent = Intent()
            // NEW_TASK lets the intent start even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // android 8.0引导
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
                requireContext().startActivity(intent)
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // android 5.0-7.0
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", requireContext().packageName)
                intent.putExtra("app_uid", requireContext().applicationInfo.uid)
                requireContext().startActivity(intent)
            } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) { // android 4.4
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + requireContext().packageName)
                requireContext().startActivity(intent)
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) { // android 2.3
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", requireContext().packageName, null)
                requireContext().startActivity(intent)
            } else { // 其他
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", requireContext().packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The measurement is posted to the label's message queue, so it runs after the current work on
     * the main thread and sets the text from the size string FileUtils returns for the cache path.
     */
    internal fun getCacheSize() {
        tv_cache_fragment_me.post {
            tv_cache_fragment_me.text = fileUtils.getFilesSize(requireContext().cacheDir.path)
        }
    }

    /**
     * Called for each ChangeWall event on the posting thread (EventBus's default mode) and shows
     * FastBlurUtil.sourceImg as the background; any exception is ignored.
     */
    @Subscribe
    fun getWall(wall: ChangeWall) {
        try {
            ivBg.setImageBitmap(FastBlurUtil.sourceImg)
        } catch (e: Exception) {

        }
    }

    @Subscribe
    fun freshMsg(msg:FreshMsg){
    }

}
