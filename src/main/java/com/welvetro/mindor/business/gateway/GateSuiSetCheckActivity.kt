/*
 * Shows the buttons of one gateway device as a list, so the user can pick a button to associate,
 * and offers a one-tap unbind of every association. The GateWayDevice, Device and AllGateData it
 * works on arrive only as sticky EventBus events, which must be delivered before onCreate builds
 * the list. Picking a row posts a sticky GateSetAddress and opens SuiSetActivity. Unbinding runs
 * UserZone.unBindAll and a delete request, then refetches the gateway's state, republishes it as
 * sticky events and rewrites the local store through GateViewModel.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSuiSetCheckActivity : TitleBarActivity() {
    /**
     * Row labels in bit order; a row's index is the position later passed to
     * UserZone.getNewUniCast. Filled once, in onCreate.
     */
    private var strs  = 	mutableListOf<String>()
    /**
     * Default labels, replaced by a name from allGate whenever a matching element has bit 1 to 4.
     */
    private var btn1Name  : String  = "按钮一"
    private var btn2Name  : String  = "按钮二"
    private var btn3Name  : String  = "按钮三"
    private var btn4Name  : String  = "按钮四"
    /**
     * The next three fields are set only by the sticky subscribers at the end of the class.
     */
    private var gateWayDevice : GateWayDevice ?  = null
    private var allGate : AllGate.AllGateData ?  = null
    private var device : Device ?  = null
    private var plugBtnCheckAdapter : PlugBtnCheckAdapter ? = null
    internal lateinit var viewModel: GateViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        // Registering delivers earlier sticky events right away, so it must come before the fields
        // are read below; otherwise gateWayDevice stays null and no list is built.
        EventBus.getDefault().register(this);
        setTitle("设备关联")
        // Use the names stored on the gateway for this device's buttons
        if (null != gateWayDevice && null!= allGate && null != allGate?.elements) {
            // Only elements whose nodeUnicast equals the device's unicast count; bits other than 1
            // to 4 are ignored, and a later element with the same bit overwrites an earlier name.
            for (i in (allGate?.elements)
                !!) {
                if (i.nodeUnicast == gateWayDevice?.unicast) {
                    if (i.bit == 1 ) {
                              btn1Name = i.name

                    }
                   else if (i.bit == 2 ) {
                        btn2Name = i.name
                    } else if (i.bit == 3 ) {
                        btn3Name = i.name
                    } else if (i.bit == 4 ) {
                        btn4Name = i.name
                    }
                }
            }
        }
        // elementCount 2, 3 or 4 gives that many rows, for example 3 gives the first three labels;
        // any other count leaves the list empty, but the adapter is still attached.
        if (null != gateWayDevice) {
            if (gateWayDevice?.elementCount == 2) {
                strs.add(btn1Name)
                strs.add(btn2Name)
            } else if (gateWayDevice?.elementCount == 3) {
                strs.add(btn1Name)
                strs.add((btn2Name))
                strs.add((btn3Name))
            } else if (gateWayDevice?.elementCount == 4) {
                strs.add(btn1Name)
                strs.add(btn2Name)
                strs.add(btn3Name)
                strs.add(btn4Name)
            }

            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            findViewById<RecyclerView>(R.id.rvBtnList).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvBtnList).adapter = plugBtnCheckAdapter
            // position is the zero-based row, so the second button sends position 1 together with
            // the device's unicast to getNewUniCast.
            plugBtnCheckAdapter?.setOnItemClickListener { view, position ->
                val unicast = gateWayDevice!!.unicast
                goToTimeSwt( UserZone.getNewUniCast(unicast, position))
            }
        }


        titleBar.rightTextView.text = "一键解绑"
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

        // deleteAll runs only when the dialog listener receives false, and on a new plain thread,
        // so unBindAll and the request start off the main thread.
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                    .setTitle("是否一键解绑所有关联？")
                    .setContent("解绑后，所有关联数据将无法恢复")
                    .setOk("取消").setCancel("确定").setListen {
                        if (!it) {
                            Thread {
                                deleteAll()
                            }.start()

                        }
                    }
                    .show(supportFragmentManager, "")
        }
    }

    /**
     * Steps are chained: unBindAll first, then the delete request with the device's elements and
     * gateway; only a successful delete triggers the refetch, so a failed one leaves the local
     * store untouched.
     */
    fun deleteAll() {
        UserZone.unBindAll(device?.productId, gateWayDevice);
        OkGo.delete<String>("https://api.smarthome.example/api/gw/gatewayUnbind")
                .params("nodes", gateWayDevice?.elements).params("gateway", gateWayDevice?.gateway)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        OkGo.get<String>("https://api.smarthome.example/api/gw/getAllGateway")
                                .params("gateway", gateWayDevice?.gateway).execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // Parsing and database writes are moved to the IO
                                            // dispatcher although the coroutine starts on Main.
                                            withContext( Dispatchers.IO) {
                                                try {
                                                    var gate: AllGate? = Gson().fromJson<AllGate>(response?.body(), AllGate::class.java)
                                                    // Both the whole AllGate and its data are posted
                                                    // sticky, so subscribers of either type, including
                                                    // gateInfo here, receive the new state.
                                                    EventBus.getDefault().postSticky(gate)
                                                    // Rows for this gateway are cleared before
                                                    // inserting, so the store is replaced, not merged;
                                                    // the clear happens even when parsing gave null.
                                                    viewModel.deleteAllSync(gateWayDevice?.gateway)
                                                    if (null!= gate && null!= gate?.data && null!=gate?.data?.devices) {
                                                        viewModel.insertAllSync(gate?.data?.devices!!)
                                                    }
                                                    if (null!= gate && null!= gate?.data) {
                                                        EventBus.getDefault().postSticky(gate?.data)
                                                    }
                                                    if (null != gate && null != gate?.data?.groups && !TextUtils.isEmpty(gate?.data?.groups?.groupes)) {
                                                        // groupes holds JSON as an escaped string;
                                                        // unescaping gives plain JSON array text that is
                                                        // then parsed as a list of GateRoom.
                                                        var groupsJson = StringEscapeUtils.unescapeJava(gate?.data?.groups?.groupes)
                                                        println("strTest data " + groupsJson)
                                                        var roomList = Gson().fromJson<List<GateRoom>>(groupsJson, object : TypeToken<List<GateRoom>>() {}.getType())
                                                        for (g in roomList) {
                                                            // Plain string concatenation: gateway "G1" and
                                                            // address "0005" give "G10005"; a null part appears
                                                            // as the text "null".
                                                            g.myAddress = gate?.data?.groups?.gateway + g?.address
                                                            g.gateway = gate?.data?.groups?.gateway
                                                        }
                                                        viewModel.insertRooms(roomList)
                                                    }
                                                    if (null != gate && null != gate?.data && null!= gate?.data?.unicasts) {
                                                        viewModel.insertAddress(gate?.data?.unicasts!!)
                                                    }
                                                } catch (e:Exception) {
                                                    Log.d("gatewayTest","Exception: " + e)
                                                }
                                            }
                                        }
                                    }
                                })
                    }
                })
    }



    private fun goToTimeSwt(unicast: String ? ) {
         // Posted sticky so SuiSetActivity still receives the address when it registers after
         // starting.
         EventBus.getDefault().postSticky(GateSetAddress(unicast));
        openActivity(SuiSetActivity::class.java)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery of events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);//解注册
    }
    /**
     * The two overloads named device are told apart by EventBus through their parameter types.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
    }
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun gateInfo( gate: AllGate.AllGateData) {
        this.allGate = gate
        System.out.println("gateInfo" + gate)
    }
}
