/*
 * Shows the signed-in user's remote controls in a two-column grid, loaded from the server list
 * endpoint on every resume and on pull-to-refresh. A tap posts the device as a sticky EventBus
 * event and opens a screen chosen by its DIY flag or rcType. A long press opens a popup whose
 * delete and rename actions call the server and then update the list. The switch toggles the on
 * state and sends an operate command, and the reply replaces the device's operate code. The
 * devices list is shared by reference with the adapter, so every in-place change is followed by
 * notifyDataSetChanged, and loadData relies on initRv having already created the adapter.
 */
package com.welvetro.mindor.business.irold

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.example.zhouwei.library.CustomPopWindow
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrOldAdapter
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.IROperateWrapper
import com.welvetro.mindor.entity.IrDataList
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.MyIrOldWrapper
import com.mylhyl.circledialog.CircleDialog
import com.utils.JsonCallback
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_ir_old.*
import kotlinx.android.synthetic.main.view_old_pop_rename.view.*

import org.greenrobot.eventbus.EventBus

class IrOldFragment : BaseFragment() {
    /**
     * Built over the devices list itself, so edits to that list appear after a notify call.
     */
    lateinit var adapter: IrOldAdapter
    private lateinit var viewModel: DeviceViewModel

    companion object {
        fun newInstance(): IrOldFragment {
            return IrOldFragment()
        }
    }

    /**
     * Holds brand and defined entries merged in that order; adapter callbacks pass positions that
     * index straight into it.
     */
    val devices = mutableListOf<IrDevice>()
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ir_old, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        initRv()
    }

    private fun initRv() {
        // Two columns per row.
        rvList.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 2)
        adapter = IrOldAdapter(devices)
        rvList.adapter = adapter
        adapter.setOnItemClickListener { clickView, i ->
            val device = devices[i]

            // Clears any sticky IrDataList and posts the tapped device as sticky, so a subscriber
            // that registers after the new activity starts still receives it.
            EventBus.getDefault().removeStickyEvent(IrDataList::class.java)
            EventBus.getDefault().postSticky(device)

            // Checked before rcType, so a DIY device always goes to OldDiyActivity whatever its
            // type.
            if (device.isDiy()) {
                openActivity(OldDiyActivity::class.java)
                return@setOnItemClickListener
            }
            // For example, rcType 1 opens OldTempActivity, 7 opens OldTvActivity, 10 opens
            // OldCommonActivity, and 4 falls to the unsupported-device toast.
            when (device.rcType) {
                1 -> {
                    openActivity(OldTempActivity::class.java)
                }
                2, 3, 7 -> {
                    openActivity(OldTvActivity::class.java)
                }
                5, 11, 10 -> {
                    openActivity(OldCommonActivity::class.java)
                }
                else -> {
                    ToastUtils.showLong("暂不支持该设备")
                }
            }
        }
        adapter.setOnItemLongClickListener { longView, i ->
            val device = devices[i]
            // A fresh popup view is inflated on each long press, and pop is replaced to match.
            val view = LayoutInflater.from(context).inflate(R.layout.view_old_pop_rename, null)
            view.llDelete.setOnClickListener {
                // Closes the popup before the confirm dialog appears.
                pop?.dissmiss()

                CircleDialog.Builder()
                        .setTitle("确认删除该遥控")
                        .setText("删除后数据将不可恢复，请谨慎操作")
                        .setTextColor(Color.BLACK)
                        .setWidth(0.75f)
                        .setPositive(getString(R.string.confirm)) {
                            OkGo.delete<String>("https://api.remote-cloud.example/api/irc/remote/deleteRemoteControl")
                                    .params("id", device.id)
                                    .params("type", device.type)
                                    .execute(object : StringCallback() {
                                        override fun onSuccess(response: Response<String>?) {
                                            // The item is dropped locally first, then loadData
                                            // clears and rebuilds the list from the server.
                                            devices.remove(device)
                                            adapter.notifyDataSetChanged()
                                            loadData()
                                        }
                                    })

                        }
                        .setNegative(getString(R.string.label_cancel)) {
                        }
                        .show(childFragmentManager)
            }
            view.llRename.setOnClickListener {
                pop?.dissmiss()
                TipEditDialog.newInstance()
                        .setTitle(getString(R.string.edit_name))
                        .setHint("请输入名字").setContentText(device.rcName)
                        .setListen {
                            // The room is sent back unchanged; the local name changes only inside
                            // the success callback.
                            OkGo.put<String>("https://api.remote-cloud.example/api/irc/remote/updateNameAndRoom")
                                    .params("id", device.id)
                                    .params("rcName", it)
                                    .params("rcRoom", device.rcRoom)
                                    .params("type", device.type)
                                    .execute(object : StringCallback() {
                                        override fun onSuccess(response: Response<String>?) {
                                            device.rcName = it
                                            adapter.notifyDataSetChanged()
                                        }
                                    })
                        }.show(childFragmentManager, "")
            }
            pop = CustomPopWindow.PopupWindowBuilder(context).setView(view).create()

            // The negative half-height offset makes the popup drop from the middle of the pressed
            // item.
            pop?.showAsDropDown(longView, 0, -longView.height / 2);
        }

        adapter.bindViewListener(R.id.switchCb) { bindView, i ->
            val device = devices[i]
            // DIY devices ignore the switch.
            if (!device.isDiy()) {
                SoundPoolUtil.getInstance(context).play(1)
                // Flips the state before sending, so off→on sends keyIndex 1; the grid redraws at
                // once without waiting for the server.
                device.isCheck = !device.isCheck
                sendIrCmd(if (device.isCheck) 1 else 0, device)
                adapter.notifyDataSetChanged()
            }
        }

        ivAdd.setOnClickListener {
            showPopWindow()
        }
        smIr.setOnRefreshListener {
            loadData()
        }
    }

    private fun sendIrCmd(keyIndex: Int, device: IrDevice) {
        println("sendIrCmd start $keyIndex")
        // Sixth field of the operate code, "26" when missing or unparsable
        val brightness = try {
            // For example, "a,b,c,1,x,30" has six fields and yields "30", while "a,b,c" has three
            // and yields "26".
            val split = device.rcOperateCode.split(",")
            if (split.size > 5) {
                split[5]
            } else "26"
        } catch (e: Exception) {
            println("sendIrCmd error${e}")
            "26"
        }
        println("sendIrCmd end$keyIndex")

        // rcType!! and kfid!! throw before the request is built if either is null; type is always
        // "brand" here.
        OkGo.put<IROperateWrapper>("https://api.remote-cloud.example/api/irc/remote/operationRemoteControl")
                .params("deviceId", device.rcType!!)
                .params("kfid", device.kfid!!)
                .params("type", "brand")
                .params("id", device.id)
                .params("keyIndex", keyIndex)
                .params("arg", brightness)
                .params("productId", device.productId)
                .params("equipmentId", device.equipmentId)
                .execute(object : JsonCallback<IROperateWrapper>() {
                    override fun onSuccess(response: Response<IROperateWrapper>?) {
                        // A null body is ignored; on code 200 the returned data becomes the new
                        // operate code, so the next toggle reads its sixth field from the fresh
                        // value.
                        val body = response?.body() ?: return
                        when (body.code) {
                            200 -> {
                                device.rcOperateCode = body.data
                            }
                            else -> {
                                ToastUtils.showShort(body.message)
                            }
                        }
                    }
                })
    }

    private fun showPopWindow() {
        // Full-screen popup anchored under ivAdd, closed by a touch outside.
        val view = LayoutInflater.from(context).inflate(R.layout.pop_7, null)
        var pop: CustomPopWindow? = null
        pop = CustomPopWindow
                .PopupWindowBuilder(context)
                .setOutsideTouchable(true)
                .setView(view)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create()
                .showAsDropDown(ivAdd, 0, 0)
        view.findViewById<View>(R.id.tvBrand).setOnClickListener {
            openActivity(IrSelectorActivity::class.java)
            pop?.dissmiss()
        }
        // Opens the same selector as tvBrand, but with isDiy set to true; if starting it throws,
        // the exception is swallowed and the popup stays open.
        view.findViewById<View>(R.id.tvDiy).setOnClickListener {
            try {
                val intent = Intent(context, IrSelectorActivity::class.java)
                intent.putExtra("isDiy", true)
                startActivity(intent)
                pop?.dissmiss()
            } catch (e: Exception) {

            }


        }
        view.findViewById<View>(R.id.tvClose).setOnClickListener {
            pop?.dissmiss()
        }


    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so returning from the add or edit screens shows the current
        // list.
        loadData()

    }

    fun loadData() {
        OkGo.get<MyIrOldWrapper>("https://api.remote-cloud.example/api/irc/remote/getRemoteControlList")
                .params("userId", UserZone.getUserId(requireContext()))
                .execute(object : JsonCallback<MyIrOldWrapper>() {
                    override fun onSuccess(response: Response<MyIrOldWrapper>?) {
                        // Indicators stop before the body checks, so they also stop on a null body
                        // or a non-200 code.
                        smIr.finishLoadMore()
                        smIr.finishRefresh()
                        var body = response?.body() ?: return
                        if (body.code != 200) return
                        // Cleared only after a 200 reply; a failed load keeps the old list.
                        devices.clear()
                        body.data?.brandList?.forEach {
                            // Brand entries copy rcType and rcOperateCode into deviceType and
                            // operateCode; defined entries copy the other way, so every item has
                            // both pairs filled.
                            it.deviceType = it.rcType
                            it.operateCode = it.rcOperateCode
                            try {
                                // The fourth comma field is the on flag: "x,x,x,1" gives isCheck
                                // true; a missing or non-numeric field leaves isCheck as it was.
                                val openBit = it.rcOperateCode.split(",").get(3).toInt()
                                it.isCheck = openBit == 1
                            } catch (e: Exception) {

                            }
                            devices.add(it)
                        }
                        body.data?.definedList?.forEach {
                            it.rcType = it.deviceType
                            it.rcOperateCode = it.operateCode
                            try {
                                val openBit = it.rcOperateCode.split(",").get(3).toInt()
                                it.isCheck = openBit == 1
                            } catch (e: Exception) {

                            }
                            devices.add(it)
                        }
                        // An empty result hides the list and shows the rlNoDevice placeholder.
                        if (devices.isEmpty()) {
                            smIr.visibility = View.GONE
                            rlNoDevice.visibility = View.VISIBLE
                        } else {
                            smIr.visibility = View.VISIBLE
                            rlNoDevice.visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()

                    }
                })
    }

    /**
     * Keeps the last long-press popup so the delete and rename handlers can dismiss it.
     */
    private var pop: CustomPopWindow? = null

}
