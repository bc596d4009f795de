/*
 * Shows the user's modes in a two-column grid, with a header for weather and device counts. Each
 * resume starts three independent requests. getMyMode refills the shared modes list that the
 * adapter was built on, and freshView then switches between the grid and the empty-state view.
 * Tapping a mode either toggles its state on the server or, when it has a "once" condition, asks
 * for confirmation through ModeActionDialog and runs it with exCute; both reload the list on
 * success. Weather and count responses reach the views through Handler messages. The fragment
 * listens on EventBus from view creation until onDestroy.
 */
package com.welvetro.mindor.business.mode

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeHomeAdapter
import com.welvetro.mindor.common.CITY_ADDRESS
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.WEATHER_IC
import com.welvetro.mindor.entity.ModeCond
import com.welvetro.mindor.entity.ModeListWrapper
import com.welvetro.mindor.entity.ModeWrapper
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.Wether
import com.welvetro.mindor.share.OnLineCountBean
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.BaseFragment
import com.braderio.utils.HttpUtils

import kotlinx.android.synthetic.main.fragment_mode_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ModeNewFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before setListen runs and before onResume can start any request
     * whose callback touches it.
     */
    private lateinit var modeHomeAdapter: ModeHomeAdapter
    /**
     * Passed to the adapter once and never reassigned, only cleared and refilled in place, so item
     * positions in the adapter index straight into this list.
     */
    private val modes: MutableList<ModeWrapper> = mutableListOf()

    companion object {
        fun newInstance(): ModeNewFragment {
            return ModeNewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mode_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws when the same subscriber registers twice, which would happen if the view
        // is recreated while the fragment, and its registration, survive.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        modeHomeAdapter = ModeHomeAdapter(modes)
        view.findViewById<RecyclerView>(R.id.rv_mode_fragment_mode).layoutManager =
            GridLayoutManager(context, 2)
        view.findViewById<RecyclerView>(R.id.rv_mode_fragment_mode).adapter =
            modeHomeAdapter
        modeHomeAdapter.setOnItemClickListener { v, position ->
            modes[position].run {
                val type = object : TypeToken<List<ModeCond>>() {}.type
                val mutableList = mutableListOf<ModeCond>()
                // conditions holds a JSON array of ModeCond, for example [{"type":"once"}], which
                // gives a one-element list whose filter below is non-empty, so the dialog is
                // shown.
                mutableList.addAll(Gson().fromJson(conditions, type))
                // One-shot modes are executed via the dialog, others just toggle their state
                mutableList.filter {
                    it.type == "once"
                }.apply {
                    if (this.isEmpty()) {
                        updateModeState(this@run)
                    } else {
                        ModeActionDialog
                            .newInstance()
                            .setModeName(name)
                            .setListen {
                                exCute(this@run)
                            }
                            .show(childFragmentManager, "")
                    }
                }
            }
        }
        // The edit control inside each cell gets its own listener, separate from the whole-item
        // click above.
        modeHomeAdapter.bindViewListener(R.id.llEdit, object : BaseAdapter.OnViewClickListener {
            override fun onViewClick(v: View?, positon: Int) {
                val mode = modes[positon]
                // Sticky, so the edit activity can still receive this mode after it starts and
                // subscribes, which happens after this post.
                EventBus.getDefault().postSticky(mode)
                openActivity(ModeEditNewActivity::class.java)
            }
        })
        setListen()
    }

    private fun updateModeState(mode: ModeWrapper) {
        // Flips the state locally before the request, and the flipped value is what gets sent: 1
        // becomes 0, and 0, null or any other value becomes 1.
        mode.state = if (mode.state != 1) 1 else 0
        OkGo.put<String>("https://api.vendor.example/api/mode/updateState")
            .params("id", mode.id!!)
            .params("state", mode.state!!)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // Redraws with the local flip at once, then getMyMode replaces the list with
                    // the server's copy.
                    modeHomeAdapter.notifyDataSetChanged()
                    getMyMode()
                }
            })
    }

    /**
     * Reached from the confirm listener of ModeActionDialog; on success it shows a short toast and
     * reloads the modes.
     */
    internal fun exCute(mode: ModeWrapper) {
        OkGo.put<String>("https://api.vendor.example/api/mode/executeDeviceModel")
            .params("id", mode.id!!)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    ToastUtils.showShort("模式运行成功！")
                    getMyMode()

                }
            })
    }


    private fun setListen() {
        // Pull-to-refresh reloads only the modes; getMyMode ends the refresh animation in its
        // success path.
        sm_fragment_mode.setOnRefreshListener { getMyMode() }
        ivAdd.setOnClickListener { openActivity(AddModeNewActivity::class.java) }
    }

    /**
     * Every return to this screen refetches modes, device counts and weather.
     */
    override fun onResume() {
        super.onResume()
        getMyMode()
        getOnlineCount()
        getWeather()
    }

    private fun getOnlineCount() {
        var user = UserZone.getUser(context)
        OkGo.get<String>("https://api.vendor.example/api/mindor/dc/getDeviceCount")
            .params("userId", user?.userId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess" + response?.body())
                    // The body is handed to countHandler with what 602, which is the only code
                    // that handler acts on.
                    var message = Message()
                    message.what = 602
                    message.obj = response?.body()
                    countHandler.sendMessage(message)
                }
            })
    }

    /**
     * Set only after a parse that yields a non-empty city, so the handler always shows the last
     * usable response.
     */
    private var weather: Wether? = null

    private fun getWeather() {
        var url = "https://www.tianqiapi.com/api/?version=v61&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET&city=$CITY_ADDRESS"
        System.out.println("Weather" + CITY_ADDRESS)
        HttpUtils.doGetAsyn(url, object : HttpUtils.CallBack {
            override fun onRequestComplete(result: String?) {
                var wether = Gson().fromJson(result, Wether::class.java)
                if (wether == null || TextUtils.isEmpty(wether.city)) {
                    return
                }
                weather = wether
                // The views are filled through handler rather than from inside this callback.
                handler.sendEmptyMessage(100)
            }
        })
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {

                try {
                    // Null-safe concatenation prints missing fields as "null", e.g. tem "25" gives
                    // "25°", and a null tem gives "null°".
                    tv_tem_fragment_mode.text = weather?.tem + "°"
                    tv_date_fragment_mode.text = weather?.date + " " + weather?.week
                    tv_address_fragment_mode.text = weather?.city + "/" + weather?.wea
                    // An icon code with no entry in WEATHER_IC leaves whatever drawable the
                    // address view already had.
                    var weatherImage = WEATHER_IC[weather?.wea_img]
                    if (weatherImage != null) {
                        val drawable = resources.getDrawable(weatherImage, null) // 获取图片资源并设置大小
                        // setCompoundDrawables draws nothing unless bounds are set, so they are
                        // sized to the drawable's minimum size.
                        drawable.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        ) // 设置组合图片的位置
                        tv_address_fragment_mode.setCompoundDrawables(
                            null,
                            null,
                            drawable,
                            null
                        ) // 右侧图标
                    }
                    tv_pm_fragment_mode.text = weather?.air_level + ""

                } catch (e: java.lang.Exception) {
                    // Any failure while filling the views, such as a view that is gone after the
                    // fragment's view was destroyed, shows a short failure toast instead of
                    // crashing.
                    ToastUtils.showShort("天气获取失败")
                }
            }
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well; parse errors and missing
     * fields are swallowed without feedback.
     */
    private val countHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 602) {
            try {
                val result = msg.obj as String
                val onLineCountBean = Gson().fromJson(result, OnLineCountBean::class.java)
                // E.g. equipmentCount 5 and onlineCount 3 give "设备总数5,在使用中设备3"; the safe call
                // skips the update when the view is gone.
                tv_online_count_fragment_mode_two?.text = "设备总数" + onLineCountBean.data.equipmentCount + ",在使用中设备" + onLineCountBean.data.onlineCount

            } catch (e: Exception) {

            }

        }
        false
    })

    private fun getMyMode() {
        OkGo.get<String>("https://api.vendor.example/api/mode/getDeviceModel")
            .params("userId", UserZone.getUserId(requireContext()))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Cleared before parsing, so a body that fails to parse leaves the list
                        // empty and the catch shows the empty state.
                        modes.clear()
                        sm_fragment_mode.finishRefresh()
                        Gson().fromJson(response?.body(), ModeListWrapper::class.java)
                            .run {
                                modes.addAll(data)
                                freshView()
                            }
                    } catch (e: Exception){
                        freshView()
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // On a network error the list keeps its old contents; freshView only brings
                    // visibility in line with it.
                    freshView()
                }
            })
    }

    private fun freshView() {
        // Swallows failures from views that no longer exist or an adapter not yet assigned.
        try {
            modeHomeAdapter.notifyDataSetChanged()
            if (modes.size == 0){
                rv_mode_fragment_mode.visibility = View.GONE
                ll_no_device.visibility = View.VISIBLE
            } else{
                rv_mode_fragment_mode.visibility = View.VISIBLE
                ll_no_device.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs both when the fragment is shown and when it is hidden; only the weather is
        // refreshed here.
        getWeather()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun loginSuccess(userInfo: UserInfo) {
        // Any posted UserInfo event reloads the modes for the user now stored in UserZone.
        getMyMode()
    }
}
