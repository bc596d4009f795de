/*
 * Shows the buttons of a gateway switch device as a list, and lets the user pick one button to set
 * its associations or unbind all associations at once. The device, its product record and the
 * gateway-wide element data arrive as sticky EventBus events, which the subscriber methods store
 * in fields when onCreate registers the activity. onCreate then builds the button labels from
 * those fields. Choosing a button posts a sticky address event for the next screen. Unbinding
 * calls the server, reloads the full gateway data, rewrites the local database through
 * GateViewModel and re-posts the data as sticky events.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugBtnCheckAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_plug_sui_check.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSuiCheckActivity : TitleBarActivity() {
    /**
     * Gateway-wide data whose elements can carry user-given names for each button bit; stays null
     * when no such sticky event was posted.
     */
    private var allGate: AllGate.AllGateData? = null
    private var plugBtnCheckAdapter: PlugBtnCheckAdapter? = null
    private val strs = mutableListOf<String>()
    var gateWayDevice: GateWayDevice? = null
    private var device: Device? = null
    /**
     * Default label for bit 1, replaced in onCreate when a matching element has a name; the three
     * fields below work the same way for bits 2 to 4.
     */
    private var btn1Name = "按钮一"
    private var btn2Name = "按钮二"
    private var btn3Name = "按钮三"
    private var btn4Name = "按钮四"

    lateinit var viewModel: GateViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        // Registering delivers pending sticky events to the subscriber methods below, so the
        // fields checked next are filled here. Moving this line after the null checks would leave
        // the list unbuilt.
        EventBus.getDefault().register(this)

        setTitle("设备关联")
        // Without a device no list is built, though the unbind button below is still wired.
        if (gateWayDevice != null) {
            if (allGate != null) {
                this.allGate?.let {
                    val elements = it.elements
                    // Take the custom button names of this device's elements
                    elements?.forEach {
                        // Only elements of this device count, and a bit outside 1 to 4 is ignored.
                        // For example, a nodeUnicast equal to the device unicast with bit 3 sets
                        // the third label.
                        if (it.nodeUnicast == gateWayDevice?.unicast) {
                            when (it.bit) {
                                1 -> btn1Name = it.name
                                2 -> btn2Name = it.name
                                3 -> btn3Name = it.name
                                4 -> btn4Name = it.name
                            }
                        }
                    }
                }
            }
            gateWayDevice?.apply {
                // The element count decides how many labels show, in bit order. Any count other
                // than 2, 3 or 4 leaves the list empty.
                if (this.elementCount == 2) {
                    strs.add(btn1Name)
                    strs.add(btn2Name)
                } else if (elementCount == 3) {
                    strs.add(btn1Name)
                    strs.add(btn2Name)
                    strs.add(btn3Name)
                } else if (elementCount == 4) {
                    strs.add(btn1Name)
                    strs.add(btn2Name)
                    strs.add(btn3Name)
                    strs.add(btn4Name)
                }
            }
            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            rvBtnList.layoutManager = LinearLayoutManager(this)
            rvBtnList.adapter = plugBtnCheckAdapter
            plugBtnCheckAdapter?.setOnItemClickListener { _, position ->
                val newUniCast = UserZone.getNewUniCast(gateWayDevice!!.unicast, position)
                goToTimeSwt(newUniCast)
            }
        }

        titleBar.rightTextView.text = "一键解绑"
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                    .setTitle("是否一键解绑所有关联？")
                    .setContent("解绑后，所有关联数据将无法恢复")
                    .setOk("取消")
                    .setCancel("确定")
                    // The labels are swapped, so a false result means the user confirmed
                    .setListen {
                        if (!it) {
                            // Runs on a plain thread, so UserZone.unBindAll and the request setup
                            // in deleteAll stay off the main thread.
                            Thread { deleteAll() }.start()
                        }
                    }
                    .show(supportFragmentManager, "")
        }

    }

    /**
     * Unbinds every association of the current device, first through UserZone and then on the
     * server with the device's elements and gateway. Only after the server reports success does it
     * refetch all gateway data to refresh local state.
     */
    fun deleteAll() {
        UserZone.unBindAll(device?.productId, gateWayDevice)
        OkGo.delete<String>("https://prod.vendor.example/api/app/gw/gatewayUnbind")
                .params("nodes", gateWayDevice?.elements)
                .params("gateway", gateWayDevice?.gateway)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        OkGo.get<String>("https://prod.vendor.example/api/app/gw/getAllGateway")
                                .params("gateway", gateWayDevice?.gateway)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        // The coroutine starts on Main, but the whole block runs
                                        // in withContext(IO), so parsing and database writes stay
                                        // off the main thread.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            withContext(Dispatchers.IO) {
                                                try {
                                                    val gson = Gson()
                                                    val gate = gson.fromJson(response?.body(), AllGate::class.java)
                                                    // Posted sticky so screens opened later still get
                                                    // the refreshed gateway. The data part is posted
                                                    // separately below, which is the type the gateInfo
                                                    // subscriber receives.
                                                    EventBus.getDefault().postSticky(gate)
                                                    // Stored devices of this gateway are deleted before
                                                    // the fresh list is inserted, so the table mirrors
                                                    // the server copy. If the data has no devices, the
                                                    // gateway's devices stay deleted.
                                                    viewModel.deleteAllSync(gateWayDevice?.gateway)
                                                    gate?.data?.devices?.let { viewModel.insertAllSync(it) }
                                                    if (gate?.data != null) {
                                                        EventBus.getDefault().postSticky(gate.data)
                                                    }

                                                    if (gate?.data?.groups != null)
                                                        gate.data?.apply {
                                                            groups?.apply {
                                                                if (!TextUtils.isEmpty(groups?.groupes)) {
                                                                    // groupes holds room JSON with Java-style escapes,
                                                                    // which must be undone before Gson can parse it as a
                                                                    // list.
                                                                    val groupsJson = StringEscapeUtils.unescapeJava(groups?.groupes)
                                                                    println("strTest data $groupsJson")
                                                                    val list: List<GateRoom> = Gson().fromJson(groupsJson, object : TypeToken<List<GateRoom>>() {}.type)
                                                                    list.forEach {
                                                                        // The room key joins the gateway and the room
                                                                        // address as strings. For example, gateway "G1" and
                                                                        // address "05" give "G105".
                                                                        it.myAddress = groups?.gateway + it.address
                                                                        it.gateway = groups?.gateway
                                                                    }
                                                                    viewModel?.insertRooms(list)
                                                                }

                                                            }
                                                        }
                                                    gate?.data?.unicasts?.apply {
                                                        // Address records are stored as received, with no
                                                        // gateway prefix added.
                                                        viewModel?.insertAddress(this)
                                                    }
                                                } catch (e: Exception) {
                                                    // Any parse or database failure is only logged.
                                                    // Earlier steps, such as the sticky posts and the
                                                    // device deletion, are not undone.
                                                    Log.d("wenTest", "Exception: $e")
                                                }

                                            }
                                        }
                                    }

                                })
                    }

                })
    }

    private fun goToTimeSwt(address: String) {
        // Posted sticky so the activity opened next can read the address after it registers.
        EventBus.getDefault().postSticky(GateSetAddress(address))
        openActivity(GateSuiRelateSetActivity::class.java)
    }


    /**
     * EventBus picks between the two device overloads by parameter type: GateWayDevice here,
     * Device below.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        // Kept only for its productId, which deleteAll passes to UserZone.unBindAll.
        this.device = device
    }

    @Subscribe(sticky = true)
    fun gateInfo(allGate: AllGate.AllGateData) {
        this.allGate = allGate
        println("gateInfo$allGate")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops events from reaching a destroyed activity; sticky events already posted stay in
        // place.
        EventBus.getDefault().unregister(this)
    }
}
