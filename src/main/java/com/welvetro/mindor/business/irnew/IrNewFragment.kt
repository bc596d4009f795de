/*
 * Shows the user's infrared remotes as a two-column grid, filtered by a room picked from a
 * horizontal room strip, the all-rooms label or a single-choice dialog. loadRemotes is the one
 * loader: it fetches the user's remotes and comma-separated room list, refills the shared devices
 * and rooms lists behind both adapters, and updates the label and empty state. It runs on resume,
 * on pull-to-refresh, on every room change and after a successful power command. Power toggles go
 * through getData, which picks the device's on or off key and posts it to the control endpoint.
 */
package com.welvetro.mindor.business.irnew

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.rcui.ClodAirBean
import com.example.rcui.RcControlBean
import com.example.rcui.RcSelectorActivity
import com.example.rcui.RcSetBean
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrNewRoomAdapter
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.CommonCheck
import com.mylhyl.circledialog.CircleDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_ir_new.*

import org.greenrobot.eventbus.EventBus

class IrNewFragment : BaseFragment() {

    private lateinit var irNewAdapter: IrNewAdapter
    internal lateinit var irNewRoomAdapter: IrNewRoomAdapter
    private var url = "https://api.vendor.example/api/irc/hac/findModeByUserId"
    private var urlDeleteRc = "https://api.vendor.example/api/irc/hac/deleteRc"
    private val urlControl = "https://api.vendor.example/api/irc/hac/rcControl"
    /**
     * The adapter gets this exact list object once in onViewCreated, so loadRemotes clears and
     * refills it in place; assigning a new list here would leave the grid showing stale items.
     */
    private var devices = mutableListOf<ClodAirBean.DataBean.ModesBean>()
    /**
     * Shared the same way with IrNewRoomAdapter, so it is likewise only cleared and refilled,
     * never replaced.
     */
    internal var rooms = mutableListOf<String>()
    /**
     * An empty string means no room filter: every remote is kept, and the empty value is still
     * sent as the rooms parameter.
     */
    internal var room = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_ir_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        irNewAdapter = IrNewAdapter(devices)
        rvList.layoutManager = GridLayoutManager(context, 2)
        rvList.adapter = irNewAdapter
        irNewAdapter.setOnItemClickListener { _, position ->
            val device = devices[position]
            // Posted sticky so IrNewActivity, started on the next line, can still receive the
            // device after it registers.
            EventBus.getDefault().postSticky(device)
            openActivity(IrNewActivity::class.java)
        }

        irNewAdapter.setOnItemLongClickListener { _, position ->
            deleteDevice(devices[position])
        }

        irNewAdapter.bindViewListener(R.id.ivSwitch, { iView, i ->
            val device = devices[i]
            // The flag is flipped and drawn before the request is sent; if nothing is sent or the
            // call fails, it stays flipped until the next loadRemotes recomputes it from
            // rcOperateCode.
            device.entity.isOn = !device.entity.isOn
            irNewAdapter.notifyDataSetChanged()
            getData(device.entity.isOn, device)

        })

        irNewRoomAdapter = IrNewRoomAdapter(rooms)
        rvRoom.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvRoom.adapter = irNewRoomAdapter
        irNewRoomAdapter.setOnItemClickListener { _, position ->
            room = rooms[position]
            irNewRoomAdapter.setRoom(room)
            loadRemotes()
        }

        tvRoom.setOnClickListener {
            room = ""
            irNewRoomAdapter.setRoom(room)
            loadRemotes()
        }

        ivAdd.setOnClickListener {
            startActivity(Intent(context, RcSelectorActivity::class.java))
        }

        smIr.setOnRefreshListener {
            loadRemotes()
        }

        ivAll.setOnClickListener {
            val commonChecks = mutableListOf<CommonCheck>()
            rooms.forEach {
                val commonCheck = CommonCheck()
                commonCheck.name = it
                // Pre-checks the current room so the dialog opens on it; with room empty, no entry
                // is checked.
                commonCheck.check = room == it
                commonCheck.value = 0
                commonChecks.add(commonCheck)
            }

            SelectCommonDialog.newInstance().setTitle("房间").setNeedBnt(false).setMultiMode(false).setSourceData(
                commonChecks
            ).setListen {

                // it[0] is the index of the picked entry, and commonChecks was built from rooms in
                // the same order, so the index maps straight back to a room name.
                room = commonChecks[it[0]].name
                loadRemotes()
                //根据选择的房间，定位到房间列表上
                irNewRoomAdapter.setRoom(room)
                // The loop does not break, so with duplicate room names the strip ends up scrolled
                // to the last match.
                for (i in rooms.indices) {
                    if (rooms[i] == room) {
                        rvRoom.scrollToPosition(i)
                    }
                }
            }.show(childFragmentManager, "")
        }

    }

    /**
     * Chooses the key whose keyName is "开" when turning on or "关" when turning off, copies the
     * device's ids and mode fields into an RcControlBean, and posts it as JSON.
     */
    private fun getData(isOn: Boolean, device: ClodAirBean.DataBean.ModesBean) {
        var item: ClodAirBean.DataBean.ModesBean.ListBean? = null
        val list = device.list
        // No early exit: if several keys share the wanted name, the last one in the list is sent.
        for (listBean in list) {
            if (isOn && TextUtils.equals(listBean.keyName, "开")) {
                item = listBean
            }
            if (!isOn && TextUtils.equals(listBean.keyName, "关")) {
                item = listBean
            }
        }

        // A device lacking the wanted key sends no request, while its isOn flag stays flipped from
        // the click.
        if (item == null) {
            return
        }

        Log.e("TAG", "click 1data:" + item.keyName + "\t" + item.keyIndex)
        val keyIndex = item.keyIndex
        val keyName = item.keyName
        val modeHead = device.entity.modeHead
        val modeId = device.entity.modeId
        val deviceId = device.entity.deviceId

        val bean = RcControlBean()
        bean.rcId = device.entity.infraredBinId
        bean.deviceId = deviceId.toInt()
        bean.modeId = modeId
        bean.keyIndex = keyIndex
        bean.keyName = keyName
        bean.modeHead = modeHead
        val json = Gson().toJson(bean)

        OkGo.post<String>(urlControl).upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Log.e("TAG", "onSuccess:" + response.body())
                    try {
                        val s = response.body()
                        val bean1 = Gson().fromJson(s, RcSetBean::class.java)
                        // Only code 200 triggers a reload that resyncs isOn from the server; other
                        // codes and unparsable bodies change nothing.
                        if (bean1.code == 200) {
                            bean1.data
                            loadRemotes()
                        }
                    } catch (e: Exception) {
                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    Log.e("TAG", "onError:$response")
                }
            })

    }

    private fun deleteDevice(device: ClodAirBean.DataBean.ModesBean) {
        CircleDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTitle("提示")
            .setText("确定移除该遥控器吗？")
            .setTextColor(Color.BLACK)
            .setWidth(0.75f).setNegative("取消", null)
            .setPositive("确认") {
                // The remote is identified by the user id plus the device's modeId and
                // infraredBinId, sent as parameters of a DELETE request.
                OkGo.delete<String>(urlDeleteRc)
                    .params("userId", UserZone.getUserId(requireContext()))
                    .params("modeId", device.entity.modeId)
                    .params("id", device.entity.infraredBinId)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>) {
                            // A successful delete triggers a pull-to-refresh, which reloads the
                            // list through loadRemotes.
                            smIr.autoRefresh()
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                        }
                    })
            }
            .show(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes remotes added through RcSelectorActivity appear once the
        // user comes back.
        loadRemotes()
    }

    internal fun loadRemotes() {
        val user = UserZone.getUser(context)
        if (user != null) {
            // The selected room goes to the server here and is also applied again as a local
            // filter further down.
            OkGo.get<String>(url).params("userId", user.userId).params("rooms", room)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        try {
                            smIr?.finishRefresh()
                            // Both lists are emptied before parsing, so if the body fails to parse
                            // the views keep their old rows until a later notify.
                            devices.clear()
                            rooms.clear()
                            val gson = Gson()
                            val bean = gson.fromJson<ClodAirBean>(response?.body(), ClodAirBean::class.java)
                            // The whole data object is posted sticky, so a subscriber can read the
                            // latest result even if it registers later.
                            EventBus.getDefault().postSticky(bean.data)

                            val rs = bean.data.rooms
                            if (TextUtils.isEmpty(rs).not()) {
                                // For example "Bedroom,Kitchen" yields two rooms; an empty value
                                // is skipped, so no blank room is added.
                                for (s in rs.split(",")) {
                                    rooms.add(s)
                                }
                            }

                            for (datum in bean.data.modes) {
                                try {
                                    // The power state is read from the fourth comma-separated
                                    // field: "a,b,c,01" gives on, any other value or fewer than
                                    // four fields gives off.
                                    val strs = datum.entity.rcOperateCode.split(",")
                                    var isOn = false
                                    if (strs.size > 3) {
                                        if (TextUtils.equals(strs[3], "01")) {
                                            isOn = true
                                        }
                                    }
                                    datum.entity.isOn = isOn
                                } catch (error: Exception) {
                                }
                            }

                            // With a room selected only remotes whose rcRoom equals it exactly are
                            // kept; otherwise every mode is shown.
                            if (TextUtils.isEmpty(room)) {
                                devices.addAll(bean.data.modes)
                            } else {
                                for (datum in bean.data.modes) {
                                    if (datum.entity.rcRoom == room) {
                                        devices.add(datum)
                                    }
                                }
                            }

                            // The all-rooms label turns blue when no room filter is active and
                            // grey when a room is selected.
                            tvRoom.setTextColor(
                                if (TextUtils.isEmpty(room).not()) {
                                    Color.parseColor("#979797")
                                } else {
                                    Color.parseColor("#0091FF")
                                }
                            )

                            // The empty-state layout follows the filtered list, so a room with no
                            // remotes shows it even when other rooms have some.
                            if (devices.size == 0) {
                                rlNoDevice.visibility = View.VISIBLE
                            } else {
                                rlNoDevice.visibility = View.GONE
                            }

                            irNewRoomAdapter.setRoom(room)
                            irNewAdapter.notifyDataSetChanged()

                        } catch (error: Exception) {
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // On failure the empty-state layout is shown, while the grid keeps
                        // whatever rows it already had.
                        rlNoDevice?.visibility = View.VISIBLE
                        smIr?.finishRefresh()
                    }
                })
        }

    }

}
