/*
 * Drives the home screen. It builds a three-page tab pager under a collapsing app bar. It loads
 * the user's device list over HTTP and republishes it as a sticky EventBus event, and it reacts to
 * bus events that swap the background between a blurred and a plain bitmap. Device loading runs
 * loadData, then getData, whose OkGo callback hands the raw body to mHandler, which parses it,
 * ends the refresh or load-more state and posts a ListDevice. onViewCreated must run first,
 * because it finds the views, registers the fragment on the bus and calls setListen to wire the
 * pager and listeners.
 */
package com.welvetro.mindor.business.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.example.zhouwei.library.CustomPopWindow
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.BuildConfig
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.business.home.HomeWallActivity
import com.welvetro.mindor.business.mine.LoginHomeActivity
import com.welvetro.mindor.business.mine.QrActivity
import com.welvetro.mindor.business.temp.AddBleDeviceActivity
import com.welvetro.mindor.business.widget.SystemDialog
import com.welvetro.mindor.business.wificonfig.BleWifiActivity
import com.welvetro.mindor.common.FastBlurUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.WALL_BIG
import com.welvetro.mindor.entity.BlurEvent
import com.welvetro.mindor.entity.ChangeWall
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceDataBean
import com.welvetro.mindor.entity.HomeFresh
import com.welvetro.mindor.entity.HomeNotice
import com.welvetro.mindor.entity.ListDevice
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.share.ScanCodeBean
import com.welvetro.mindor.share.ScanCodeDeviceBean
import com.welvetro.mindor.share.ShareDeviceActivity
import com.welvetro.mindor.share.ShareScanAcceptActivity
import com.welvetro.mindor.share.guide.HighLightShape
import com.welvetro.mindor.share.guide.RGuideViewManager
import com.welvetro.mindor.share.guide.RHighLightPageParams
import com.welvetro.mindor.share.guide.RHighLightViewParams
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.utils.ScreenUtils
import com.braderio.base.components.BaseFragment
import com.braderio.utils.HttpUtils
import com.braderio.utils.SpUtils

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.util.LinkedList

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The add menu leads to pairing, QR scan and share screens, and a scan result comes back through
 * onActivityResult. A server notice dialog and a highlight guide over the add button are shown
 * once the view has been laid out.
 */
class MainFragment : BaseFragment() {
    private lateinit var homeViewModel: HomeViewModel
    private var isByTag = false
    private lateinit var viewModel: DeviceViewModel
    private lateinit var wifiGateFragment: WifiGateFragment
    private lateinit var mMainRoomFragment: MainRoomFragment

    /**
     * Pager pages in tab order: all devices, device classify, gateway. They must line up with the
     * titles list passed to HomeTabAdapter in setListen.
     */
    private val fragments = ArrayList<Fragment>()
    lateinit var vp_home_tab: ViewPager

    //刷选组件布局
    lateinit var sm_fragment_home_tab: SmartRefreshLayout

    //设备数据
    private var listDevice = ListDevice(LinkedList())
    /**
     * Highlight entries for the guide; showHighView appends one each time it runs with together
     * set to true.
     */
    private val lightBgParams: MutableList<RHighLightViewParams> = ArrayList()

    private var hasShowAd = false
    private lateinit var viewAll: View
    /**
     * Whether the background currently shows the blurred bitmap. blur compares against it to skip
     * repeated states, and getWall uses it to choose which bitmap to reapply.
     */
    private var lastBlur = false
    private var mDestroyed = false
    /**
     * Parses device-list responses on the looper of the thread that creates the fragment; getData
     * sends the raw body as a String with what 100. Returning false lets the message continue to
     * Handler.handleMessage.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        try {
            when (msg.what) {
                100 -> {
                    val gson = Gson()
                    val data = gson.fromJson<DeviceDataBean>(msg.obj as String, DeviceDataBean::class.java)
                    // Both indicators are closed whichever gesture started the request.
                    sm_fragment_home_tab.finishLoadMore()
                    sm_fragment_home_tab.finishRefresh()
                    // A new ListDevice is built in both branches, so the object posted earlier is
                    // replaced rather than changed.
                    listDevice = if (data.data.isEmpty()) {
                        ListDevice(LinkedList())
                    } else {
                        val list = LinkedList<Device>()
                        list.addAll(data.data)
                        ListDevice(list)
                    }
                    // A result of fewer than 20 devices, e.g. 7, is treated as the last page and
                    // load-more shows no more data; 20 or more leaves load-more enabled.
                    if (data.data.size < 20) {//不再出现加载更多
                        sm_fragment_home_tab.finishLoadMoreWithNoMoreData()
                    }
                    // Posted sticky so subscribers that register later still receive the latest
                    // list on registration.
                    EventBus.getDefault().postSticky(listDevice)
                }
            }
        } catch (e: Exception) {
        }
        false
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View{
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // Kept so showHighView can find the guide's anchor container after creation.
        viewAll = view
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up before setListen, which uses both lateinit fields; reading them earlier would
        // throw.
        vp_home_tab=view.findViewById(R.id.vp_home_tab)
        sm_fragment_home_tab=view.findViewById(R.id.sm_fragment_home_tab)
        isByTag = SpUtils.getBoolean(context, "home_type", false)
        viewModel= ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        homeViewModel= ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // Registered before setListen, so the BlurEvents posted by the app bar listener reach blur
        // on this fragment; onDestroy unregisters.
        EventBus.getDefault().register(this)
        setListen()
        //更新背景
        val bg = SpUtils.getInt(context, "wall_bg", 0)
        if (bg!=0){
            WALL_BIG[bg]?.let {
                ivHomeBg.setImageResource(it)
            }
        }else{
            ivHomeBg.setImageResource(R.drawable.wenxin2)
        }
        //消息通知打开
        rl_notice.setOnClickListener {
         goToNotice()
        }
        //获取公告
        getNotice()
        //测试环境显示
        tvDebug.visibility = if (BuildConfig.APPLICATION_ID.contains("test")) View.VISIBLE else View.GONE
    }

    /**
     * Wires the title, add button, app bar, pager and pull-to-refresh. fragments is cleared before
     * the pages are added, so the list holds exactly three pages after each call.
     */
    private fun setListen(){
        // Both tap targets send a logged-out user to the login screen instead of their normal
        // action.
        tvHomeName. setOnClickListener {
            if (!UserZone.isLogin(requireContext())){
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            openActivity(HomeWallActivity::class.java)
        }

        rlAdd.setOnClickListener {
            if (!UserZone.isLogin(requireContext())){
                openActivity(LoginHomeActivity::class.java)
                return@setOnClickListener
            }
            showPopWindow()
        }
        var titleTextViewSize = resources.getDimensionPixelSize(R.dimen.home_title_txt)
        tvHomeName.text = "${UserZone.getUserNick(requireContext())}${getString(R.string.of_home)}"
        // BlurEvent turns true once the bar has collapsed by 200 px or more, e.g. offset -250
        // blurs and -150 does not; it is posted on every offset change, and blur drops repeats.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val p = abs(verticalOffset) / 1000.0F
            // The title shrinks linearly: p is the absolute offset over 1000, so an offset of -300
            // gives p = 0.3 and 70% of the base size.
            tvHomeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextViewSize * (1 - p))
            // Pull-to-refresh is enabled only at offset 0, i.e. while the app bar is fully
            // expanded.
            sm_fragment_home_tab.isEnableRefresh = verticalOffset == 0
            //头部显示状态
            EventBus.getDefault().postSticky(BlurEvent(verticalOffset <= -200))
        })
        // Publishes the current list, empty on first creation, before the pages below are created.
        EventBus.getDefault().postSticky(listDevice)
        val titles = ArrayList<String>()
        titles.add(getString(R.string.all))
        titles.add(getString(R.string.device_classify))
        titles.add(getString(R.string.gateway))
        fragments.clear()
        mMainRoomFragment = MainRoomFragment.newInstance()
        wifiGateFragment = WifiGateFragment.newInstance()
        // Page 0 is a device list created with argument 0.
        fragments.add(
            MainDeviceFragment.newInstance(0)
        )
        fragments.add(mMainRoomFragment)
        fragments.add(wifiGateFragment)
        val adapter = HomeTabAdapter(childFragmentManager, fragments, titles)
        vp_home_tab.adapter = adapter

        // With only three pages, a limit of 3 keeps every page alive while switching tabs.
        vp_home_tab.offscreenPageLimit = 3

        vp_home_tab.isNestedScrollingEnabled=false

        st_tab.setViewPager(vp_home_tab)
        st_tab.currentTab = 0
        st_tab.setTabSpaceEqual(false)
        // A refresh posts HomeFresh on the bus and reloads the device list; mHandler ends the
        // refresh indicator when the response arrives.
        sm_fragment_home_tab.setOnRefreshListener {
            //刷新一下房间、列表、网关信息
            EventBus.getDefault().post(HomeFresh())
            loadData()
        }
    }

    /**
     * Opens this app's notification settings, choosing the intent form by API level; the first
     * matching branch starts the activity and returns. If starting it throws, the error is printed
     * and a toast asks the user to enable notifications by hand.
     */
    private fun goToNotice(){
        try {
            val intent= Intent()
            // NEW_TASK lets the settings screen start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //8.0手机以上
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // From Android 8 the package goes in the standard EXTRA_APP_PACKAGE extra.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
                startActivity(intent)
                return
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //这种方案适用于 API 21——25，即 5.0——7.1 之间的版本可以使用

                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // API 21 to 25 use the same action, but with app_package and app_uid extras
                // instead.
                intent.putExtra("app_package", context?.packageName)
                intent.putExtra("app_uid", context?.applicationInfo?.uid)
                startActivity(intent)
                return
            }
            // API 19 opens the app details screen, addressed by a package: URI.
            if (Build.VERSION.SDK_INT == 19) {//4.4
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context?.packageName)
                startActivity(intent)
                return
            }
            // Other levels from 9 upward also use the app details screen, with the URI built by
            // Uri.fromParts.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", context?.packageName, null)
                startActivity(intent)
                return
            }
            //API 9 以下

            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", context?.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("跳转失败请手动为应用打开通知权限")
        }
    }

    /**
     * Shows the add menu just below rlAdd, lifted by 10 dp, and wires each entry to open its
     * screen and dismiss the popup.
     */
    private fun showPopWindow() {
        // Clears every sticky event on the default bus. Subscribers that register after this get
        // no ListDevice or BlurEvent until the next post.
        EventBus.getDefault().removeAllStickyEvents()
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_5, null)
        var popWindow = CustomPopWindow.PopupWindowBuilder(context)
            .setView(contentView)
            .size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(rlAdd, 0, -ScreenUtils.dp2PxInt(context, 10f))
        // The Wi-Fi and Bluetooth add entries both open BleWifiActivity.
        contentView.findViewById<View>(R.id.tvWifiAdd).setOnClickListener {
            openActivity(BleWifiActivity::class.java)
            popWindow?.dissmiss()
        }
        contentView.findViewById<View>(R.id.tvBleAdd).setOnClickListener {
            openActivity(BleWifiActivity::class.java)
            popWindow?.dissmiss()
        }
        contentView.findViewById<View>(R.id.tv_ble).setOnClickListener {
            // When Bluetooth is off, nothing opens: a toast asks the user to turn it on and
            // enableBluetooth is called, so the entry must be tapped again afterwards.
            if (BleManager.getInstance().isBlueEnable){
                openActivity(AddBleDeviceActivity::class.java)
            }else{
                ToastUtils.showLong(getString(R.string.please_open_ble))
                BleManager.getInstance().enableBluetooth() //打开蓝牙
            }
            popWindow?.dissmiss()
        }
        // A tap on the popup's outer layout only dismisses it.
        contentView.findViewById<RelativeLayout>(R.id.rlPop).setOnClickListener {
            popWindow?.dissmiss()
        }

        contentView.findViewById<View>(R.id.tv_camera).setOnClickListener {
            // Request code 202 is matched in onActivityResult to handle the scan result.
            startActivityForResult(Intent(context, QrActivity::class.java), 202)
            popWindow?.dissmiss()
        }
        contentView.findViewById<View>(R.id.tv_qr).setOnClickListener {
            // The current device list goes through the intent as a Serializable under the key
            // list.
            val list = listDevice.devices
            Log.e("TAG","$list")
            val intent = Intent(context, ShareDeviceActivity::class.java)
            intent.putExtra("list", list as Serializable)
            startActivity(intent)
            popWindow?.dissmiss()
        }
    }

    /**
     * Returns when detached. Otherwise it fires a device-state request whose reply is only logged,
     * resets the view-type icon and fetches the device list through getData.
     */
    private fun loadData() {
        context?:return
        HttpUtils.doGetAsyn(
            "https://prod.vendor.example/api/app/rg/deviceStateRegainData?userId="
                    + UserZone.getUserId(requireContext())
        ) {
            Log.d("wenTest","onRequestComplete: $it")
        }
        iv_change_device_fragment_home_tab.setImageResource(R.mipmap.home_type_liebiao)
        getData()
    }


    /**
     * Reloads devices whenever a UserInfo is posted; it runs on the main thread because loadData
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadUser(userInfo: UserInfo) {
        loadData()
    }

    /**
     * Requests the device list for the stored user id. The success body is forwarded to mHandler,
     * so parsing and view updates run on the handler's thread; errors get only the default
     * handling.
     */
    private fun getData() {
        context?:return
            val userId = UserZone.getUserId(requireContext())
            OkGo.get<String>("https://prod.vendor.example/api/app/dc/loadDevices").params("userId", userId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        // what 100 is the only code mHandler handles.
                        val message = Message()
                        message.what = 100
                        message.obj = response?.body()
                        mHandler.sendMessage(message)
                    }

                    override fun onError(response: Response<String>) {
                        super.onError(response)
                    }
                })
    }

    /**
     * Marks the fragment destroyed and unregisters it from the bus; any exception from
     * unregistering is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mDestroyed = true
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * For a logged-in user, the notice banner shows only while notifications are disabled, and the
     * device list reloads on every resume; logged-out users get neither.
     */
    override fun onResume() {
        super.onResume()
        if (UserZone.isLogin(requireContext())){
            if(!NotificationManagerCompat.from(requireContext()). areNotificationsEnabled()){
                rl_notice.visibility = View.VISIBLE
            }else{
                rl_notice.visibility = View.GONE
            }
            loadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the QR scan started from the add menu is handled. result_type 1 carries scanned
        // text and 2 reports a scan error with a toast.
        if (requestCode == 202) {
            data?.let<Intent, Unit> { it ->
                val bundle = it.extras
                if (bundle == null) {
                    return
                }
                val result = bundle.getString("result_string")
                if (bundle.getInt("result_type") == 1) {
                    // Text of 6 characters or fewer gets an invalid-id toast; longer text is
                    // Base64-decoded into JSON.
                    if (result!!.length > 6) {
                        try {
                            val code = base64Decode(result!!)
                            val beans = Gson().fromJson(code, ScanCodeBean::class.java)
                            // equipments is itself a JSON string, so it is parsed a second time
                            // into the device list.
                            val devices = Gson().fromJson<List<ScanCodeDeviceBean>>(beans.equipments,
                                object : TypeToken<List<ScanCodeDeviceBean>>(){}.type)
                            var user = UserZone.getUser(context)
                            // A code created by the current user is refused with a toast.
                            // Otherwise the accept screen receives the devices, the sharer's id
                            // and nickname, and the decoded JSON.
                            if (beans.userId != user?.userId) {
                                val ac = Intent(context, ShareScanAcceptActivity::class.java)
                                ac.putExtra("list",devices as Serializable)
                                ac.putExtra("userId", beans.userId)
                                ac.putExtra("nickName", beans.nickName)
                                ac.putExtra("code", code)
                                startActivity(ac)
                            } else {
                                ToastUtils.showShort("分享账号和分享用户不能相同")
                            }
                        } catch (e: Exception) {
                            // Bad Base64 or JSON is only logged; the user sees nothing.
                            Log.e("TAG", "${e.message}")
                        }

                    } else {
                        ToastUtils.showShort((context?.getString(R.string.please_input_right_id)))
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showShort((context?.getString(R.string.scan_error)))
                }
            }

        }
    }

    /**
     * Runs on the posting thread and swaps between the two bitmaps held by FastBlurUtil, but only
     * when the blur state actually changes.
     */
    @Subscribe
    fun blur(event: BlurEvent) {
        if (event.isBlur == lastBlur) {
            return
        }
        if (event.isBlur) {
            ivHomeBg.setImageBitmap(FastBlurUtil.BlurImg)
        } else {
            ivHomeBg.setImageBitmap(FastBlurUtil.sourceImg)
        }
        lastBlur = event.isBlur
    }

    @Subscribe
    fun getWall(event: ChangeWall) {
        try {
            if (lastBlur){
                ivHomeBg.setImageBitmap(FastBlurUtil.BlurImg)
            }else{
                ivHomeBg.setImageBitmap(FastBlurUtil.sourceImg)
            }
        }catch (e:Exception){

        }
    }

    /**
     * Decodes with Base64.DEFAULT and builds the String with the platform default charset. Invalid
     * Base64 throws IllegalArgumentException to the caller, and onActivityResult catches and logs
     * it.
     */
    private fun base64Decode(content: String): String {
        val byteArr = Base64.decode(content, Base64.DEFAULT)
        return try {
            String(byteArr)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    /**
     * Builds a highlight page anchored on id_container and a rectangular, blurred highlight over
     * the add-device icon with the info_up decor. A tap on the decor calls showHighLightView again
     * on the same helper.
     */
    private fun showHighView(together: Boolean) {
        val viewHelp = RGuideViewManager.createHighLightViewHelp()
        //tab高亮
        var highLightPage = RHighLightPageParams.create(context as Activity)
            .setAutoRemoveAndShowNextView(false)
            .setAnchor(viewAll.findViewById(R.id.id_container))
            .setOnDecorClickListener {
                    viewHelp.showHighLightView()
            }
        //帮助布局
        var info =
            RHighLightViewParams.create()
                .setHighView(R.id.iv_add_device_fragment_home_tab)
                .setDecorLayoutId(R.layout.info_up)
                .setBlurShow(true)
                .setBorderShow(false)
                .setRadius(5)
                .setBlurWidth(8)
                .setHighLightShape(HighLightShape.RECTANGULAR)
                .setBorderShader {
                    // The border gradient runs from red at the top-left to green at the
                    // bottom-right of the highlighted rect.
                    LinearGradient(
                        0f, 0f, it.width().toFloat(), it.height().toFloat(),
                        intArrayOf(Color.RED, Color.GREEN), null, Shader.TileMode.CLAMP
                    )
                }.setOnHLDecorPositionCallback { anchorRectF, outInfo, decorView, hlMarginInfo ->
                    hlMarginInfo.topMargin = 220f
                }
        // Only with together set to true is the entry appended and the guide shown.
        // first_guid_main is then stored as false, so firstGUid shows it no more.
        if (together) {
            lightBgParams.add(info)
            viewHelp.addHighLightView(highLightPage, lightBgParams).showHighLightView()
            SpUtils.putBoolean(context,"first_guid_main",false)
        }
    }

    /**
     * Fetches the server notice and shows it in a SystemDialog only when its state is true and its
     * type is All or Android. The guide starts when the dialog's listener reports false or when
     * parsing throws.
     */
    private fun getNotice(){
        HttpUtils.doGetAsyn("https://prod.vendor.example/api/notice/getNotice", object : HttpUtils.CallBack {
            override fun onRequestComplete(result: String?) {
                try {
                    //处理
                    val gson = Gson()
                    val data = gson.fromJson<HomeNotice>(result, HomeNotice::class.java)
                    // A null response, null data or false state returns here without starting the
                    // guide.
                    if (data==null||data?.data==null||!data?.data?.state!!){
                        return
                    }
                    //显示
                    if (data?.data?.type=="All"|| data?.data?.type=="Android"){
                        // A notice whose type is neither All nor Android shows nothing and does
                        // not start the guide either.
                        SystemDialog.newInstance().setContent(data.data.text)
                            .setListen{
                                    if (!it){
                                        firstGUid()
                                    }
                            }
                            .show(childFragmentManager, "")
                    }
                }catch (e:Exception){
                    firstGUid()
                }
            }

        })
    }

    /**
     * While first_guid_main is unset or true, it waits for the next global layout of the add icon
     * so the icon's bounds are known, then shows the highlight.
     */
    fun firstGUid(){
        if (SpUtils.getBoolean(context,"first_guid_main",true)) {
            val viewTreeObserver = requireView().findViewById<ImageView>(R.id.iv_add_device_fragment_home_tab).viewTreeObserver
            // The listener removes itself on its first call, so the guide is triggered by one
            // layout pass only.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    requireView().findViewById<ImageView>(R.id.iv_add_device_fragment_home_tab).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showHighView(true)
                }
            })
        }
    }
}
