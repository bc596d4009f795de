/*
 * Shows the signed-in user's saved infrared remotes, one ViewPager page and one tab per remote,
 * filtered by the rooms the user has ticked. The room selection is stored in shared preferences as
 * a Gson-encoded map from room name to RoomIcon. The room button, pull-to-refresh and onResume
 * each rebuild the list of checked names from that map and pass the names, comma-joined, to
 * loadRemotes. loadRemotes fetches the remotes over HTTP and posts the body to remotesHandler,
 * which parses it and rebuilds the pages, the tabs and the empty placeholder. Long-pressing a tab
 * asks for confirmation, sends a delete request and then triggers a refresh so the pager reloads.
 */
package com.example.rcui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.example.rcui.irnew.IrAirFragment
import com.example.rcui.irnew.IrCardFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.mylhyl.circledialog.CircleDialog
import com.ixlalia.tablayout.CommonTabLayout
import com.ixlalia.tablayout.listener.CustomTabEntity
import com.ixlalia.tablayout.listener.OnTabSelectListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseFragment
import com.braderio.utils.SpUtils

import java.io.Serializable

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus

class RcControllerFragment : BaseFragment() {
   /**
    * Index of the selected page, kept across reloads by the tab and page listeners; remotesHandler
    * resets it to 0 when a reload returns too few remotes for it.
    */
   internal var lastCheck = 0 //默认选择第一个
    private var isRefresh = false
    internal lateinit var mViewPager: ViewPager
    internal lateinit var mTabLayout_2: CommonTabLayout
    private lateinit var rl_no_rc_home:RelativeLayout

    /**
     * Remotes from the latest response, in the same order as mFragments and mTabEntities, so one
     * position indexes all three; the tab long-press and page-change listeners read it by
     * position.
     */
    internal val devices: MutableList<ClodAirBean.DataBean.ModesBean> = java.util.ArrayList()
    //tab名字的列表
    private val mTabEntities =  mutableListOf<CustomTabEntity>()
    private val mFragments = mutableListOf<Fragment>()

    /**
     * Both endpoints are called with the signed-in user's id: the first also takes the joined room
     * names, the second a remote's mode id and record id.
     */
    private var url = "https://api.rc-hub.example/api/irc/hac/findModeByUserId"
    private var urlDeleteRc = "https://api.rc-hub.example/api/irc/hac/deleteRc"
    /**
     * Rebuilt from preferences each time the room button is tapped, then handed to
     * RoomDialogFragment as its list.
     */
    private val roomList: MutableList<RoomIcon> = ArrayList()
    /**
     * Names of the checked rooms; cleared and refilled before every loadRemotes call, so it
     * reflects only the latest read of preferences or the latest dialog result.
     */
    private val dataList: MutableList<String> = ArrayList()
    private val rooms = "客厅"

    companion object {

        fun newInstance(): RcControllerFragment {
            return RcControllerFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewPager = view.findViewById(R.id.vp_2)
        mTabLayout_2 = view.findViewById(R.id.tl_2)
        rl_no_rc_home = view.findViewById(R.id.rl_no_rc_home)
        // Posts the clicked view as a sticky event before opening RcSelectorActivity, so a
        // subscriber that registers later can still receive it.
        requireView().findViewById<ImageView>(R.id.iv_add_device_fragment_ir).setOnClickListener {
            EventBus.getDefault().postSticky(it)
            startActivity(Intent(context, RcSelectorActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_room_fragment_ir).setOnClickListener {
             if (roomList.isNotEmpty()) {
                roomList.clear()
            }
            // The stored map is keyed by room name; if fromJson yields null, an empty map is used
            // and the dialog gets an empty list.
            val json = SpUtils.getString(context, "rc_room", "")
            val roomMapType = object :
                TypeToken<HashMap<String, RoomIcon>>() {
            }.type
            val map: MutableMap<String, RoomIcon> = Gson().fromJson(json, roomMapType) ?: HashMap()
            val it: Iterator<String> = map?.keys!!.iterator()
            while (it.hasNext()) {
                val key = it.next()
                roomList.add(
                    RoomIcon(
                        map?.get(key)!!.roomName,
                        map?.get(key)!!.isCheck
                    )
                )
            }
            val dialog = RoomDialogFragment()
            val b = Bundle()
            b.putString("Data01", "mShareUserInfoBean.msg")
            b.putSerializable("list", roomList as Serializable?)
            dialog.arguments = b
            dialog.show(childFragmentManager, "")
            // The dialog result is merged into the stored map rather than replacing it: a room
            // missing from the returned list keeps its old entry, and a returned name overwrites
            // the entry with that key. Only rooms checked in the returned list go into dataList,
            // which is then saved and used for the reload.
            dialog.onSetClickDialogListener { list, allCheck ->
                Log.e("TAG", "getNum_onSuccess:" + list + "," + allCheck)
                if (dataList.isNotEmpty()) {
                    dataList.clear()
                }
                for (i in list.indices) {
                    map.put(list[i].roomName, RoomIcon(list[i].roomName, list[i].check))
                    if (list[i].check) {
                        dataList.add(list[i].roomName)
                    }
                }
                System.out.println(map)
                val json = Gson().toJson(map)
                SpUtils.putString(context, "rc_room", json)

                loadRemotes(listToString5(dataList, ','))
            }
        }
        // Load-more is off. The refresh callback rereads the stored selection, and the autoRefresh
        // call at the end of onViewCreated fires it once for the first load.
        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine)
            .setOnRefreshListener {
                val json = SpUtils.getString(context, "rc_room", "")
                val roomMapType = object :
                    TypeToken<HashMap<String, RoomIcon>>() {
                }.type
                val map: MutableMap<String, RoomIcon> = Gson().fromJson(json, roomMapType) ?: HashMap()
                if(dataList.isNotEmpty()){
                    dataList.clear()
                }
                val it: Iterator<String> = map?.keys!!.iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    // Only rooms whose check is true are sent, in the iteration order of the
                    // HashMap Gson built, which need not match the order they were saved in.
                    if(map?.get(key)!!.check)
                    dataList.add(map.get(key)!!.roomName)
                }
                loadRemotes(listToString5(dataList, ','))
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).autoRefresh()
    }

    /**
     * Reloads on return only when the rc_refresh flag is set and the user is logged in, so plain
     * resumes do not refetch.
     */
    override fun onResume() {
        super.onResume()
        isRefresh = SpUtils.getBoolean(context, "rc_refresh", false)
        if(isRefresh){
            if (UserZone.isLogin(requireContext()))
            {
                val json = SpUtils.getString(context, "rc_room", "")
                val roomMapType = object :
                    TypeToken<HashMap<String, RoomIcon>>() {
                }.type
                val map: MutableMap<String, RoomIcon> = Gson().fromJson(json, roomMapType) ?: HashMap()
                if(dataList.isNotEmpty()){
                    dataList.clear()
                }
                val it: Iterator<String> = map?.keys!!.iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    if(map?.get(key)!!.check)
                        dataList.add(map.get(key)!!.roomName)
                }
                loadRemotes(listToString5(dataList, ','))
            }
        }
    }
    /**
     * 按所选房间获取遥控器列表
     */
    private fun loadRemotes(rooms: String) {
        // With no signed-in user nothing is requested, and this call never finishes the refresh
        // indicator.
        val user = UserZone.getUser(context)
        if (user != null) {
            OkGo.get<String>(url)
                .params("userId", user.userId)
                .params("rooms", rooms)
                .execute(object : StringCallback() {
                    override fun onSuccess(data: Response<String>?) {
                        Log.e("TAG","getNum_onSuccess"+data?.body())
                        // The view can be gone by the time the reply arrives; returning early
                        // keeps requireView from throwing.
                        if (this@RcControllerFragment.view == null) return
                        val message = Message()
                        message.what = 471
                        message.obj = data?.body()
                        // The body is handed to remotesHandler rather than parsed here; message
                        // code 471 is the only one the handler acts on.
                        remotesHandler.sendMessage(message)
                        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishRefresh()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        if (this@RcControllerFragment.view == null) return
                        // A failed request shows the same empty state as an empty list but leaves
                        // the rc_refresh flag untouched, so the next onResume tries again.
                        requireView().findViewById<TextView>(R.id.tv_room_fragment_ir).setText("遥控")
                        rl_no_rc_home.visibility = View.VISIBLE
                        mViewPager.visibility = View.GONE
                        mTabLayout_2.visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishRefresh()
                    }
                })
        }
    }
    /**
     * Created with the fragment, so it runs on the looper of the thread that built the fragment;
     * it returns false for every message, handled or not.
     */
    private val remotesHandler = Handler { msg ->
        if (msg.what == 471 && view != null) {
            val gson = Gson()
            val obj = gson.fromJson(
                msg.obj as String
                , ClodAirBean::class.java
            )
            // The three parallel lists are cleared before refilling so their positions stay
            // aligned with the new response.
            if (devices.isNotEmpty()) {
                devices.clear()
            }
            if (mFragments.isNotEmpty()) {
                mFragments.clear()
            }
            if (mTabEntities.isNotEmpty()) {
                mTabEntities.clear()
            }
            if (obj.data.modes.isNotEmpty()) {
                mViewPager.visibility = View.VISIBLE
                mTabLayout_2.visibility = View.VISIBLE
                rl_no_rc_home.visibility = View.GONE
                devices.addAll(obj.data.modes)
                for (i in devices.indices) {
                    // A deviceId of "1" gets an IrAirFragment page; any other id, including null,
                    // gets an IrCardFragment. Both receive the remote and the response's room
                    // list.
                    if (TextUtils.equals(devices[i].entity.deviceId, "1")) {
                        val irairFragment = IrAirFragment.getInstance(devices[i],obj.data.rooms)
                        mFragments.add(irairFragment)
                    } else {
                        val ircardFragment = IrCardFragment.getInstance(devices[i],obj.data.rooms)
                        mFragments.add(ircardFragment)
                    }
                    mTabEntities.add(
                        TabEntity(devices[i].entity.nick,
                            devices[i].entity.getIconed(devices[i].entity.deviceId),
                            devices[i].entity.getIconing(devices[i].entity.deviceId)
                        )
                    )
                }
                // A fresh adapter is set on every reload so the pager shows the rebuilt mFragments
                // rather than the previous pages.
                val mPagerAdapter = MyPagerAdapter(childFragmentManager,mFragments)
                mViewPager.adapter = mPagerAdapter
                mTabLayout_2.setTabData(mTabEntities as ArrayList<CustomTabEntity>?)
                mTabLayout_2.setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        mViewPager.currentItem = position
                        lastCheck = position
                    }

                    override fun onTabReselect(position: Int) {

                    }

                    // A long press on tab N deletes devices[N], which relies on tabs and devices
                    // sharing order.
                    override fun onTabLongClick(position: Int) {
                        val mode = devices[position]
                        deleteDevice(mode)
                    }
                })
                mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        lastCheck = position
                        mTabLayout_2.currentTab = position
                        // The room title follows the page, showing the rcRoom of the remote now
                        // displayed.
                        requireView().findViewById<TextView>(R.id.tv_room_fragment_ir).setText(devices[position].entity.rcRoom)

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                // Example: lastCheck is 3 and the reply holds 2 remotes; 3 > 1, so page 0 is shown
                // instead of indexing past the list.
                if (lastCheck > devices.size - 1) {
                    lastCheck = 0
                }
                requireView().findViewById<TextView>(R.id.tv_room_fragment_ir).setText(devices[lastCheck].entity.rcRoom)
                mViewPager.currentItem = lastCheck
                // With 5 remotes the limit is 5 pages on each side, which covers every page, so
                // none is destroyed while swiping.
                mViewPager.offscreenPageLimit = devices.size
            }else{
                    requireView().findViewById<TextView>(R.id.tv_room_fragment_ir).setText("遥控")
                    rl_no_rc_home.visibility = View.VISIBLE
                    mViewPager.visibility = View.GONE
                    mTabLayout_2.visibility = View.GONE
            }
            // Clearing the flag after a handled response means the next onResume fetches only if
            // something sets the flag true again.
            SpUtils.putBoolean(context,"rc_refresh",false)
            requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).finishRefresh()
        }
        false
    }

    /**
     * Only the positive button sends the delete, keyed by the user id, the remote's modeId and its
     * infraredBinId; cancelling does nothing.
     */
    internal fun deleteDevice(device: ClodAirBean.DataBean.ModesBean) {
        CircleDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTitle("提示")
            .setText("确定移除该遥控器吗？")
            .setTextColor(Color.BLACK)
            .setWidth(0.75f)
            .setNegative("取消", null)
            .setPositive(
                "确认",
                View.OnClickListener {
                    OkGo.delete<String>(urlDeleteRc)
                        .params("userId", UserZone.getUserId(requireContext()))
                        .params("modeId", device.entity.modeId)
                        .params("id", device.entity.infraredBinId)
                        .execute(object : StringCallback() {
                            override fun onSuccess(data: Response<String>?) {
                                // The reply body is not inspected: any success callback starts a
                                // refresh, which rereads the room selection and reloads the pager.
                                // Errors leave the list as it was.
                                requireView().findViewById<SmartRefreshLayout>(R.id.sm_fragment_mine).autoRefresh()

                            }

                            override fun onError(response: Response<String>?) {
                                super.onError(response)


                            }
                        })
                }).show(childFragmentManager)
    }

    /**
     * list 以char为分隔符转换为字符串 去掉[ ] 和空格
     * @param list
     * @param separator
     * @return
     */
    fun listToString5(list: List<String>, separator: Char): String {
        // For example, ["A", "B"] with ',' gives "A,B"; this is the value loadRemotes sends as the
        // rooms parameter.
        return StringUtils.join(list.toTypedArray(), separator)
    }
}
