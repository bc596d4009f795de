/*
 * Shows the buttons of a multi-button switch device as a list, opens a join screen for the chosen
 * button, and offers a title-bar action that removes every association of the device. The device
 * arrives as a sticky EventBus event, so the list can only be built after registration in
 * onCreate. Button labels come from the device's comma-separated butNames, and each row's position
 * is passed on as a 1-based button number. The unbind action asks for confirmation, then sends one
 * DELETE request whose outcome is only logged.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugBtnCheckAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.entity.Device
import com.telink.ble.mesh.activity.GetJoinActivity
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugSuiRelateCheckActivity:TitleBarActivity(){
    var device: Device? = null
    private var plugBtnCheckAdapter: PlugBtnCheckAdapter? = null

    private val deleteUrl ="https://prod.appvendor.example/api/appvendor/dc/moveAllDevicesJoinControl" // 一键解绑
    private val strs = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        // With EventBus's default posting thread mode, a sticky Device already posted is delivered
        // inside this register call, so device is set before the let block below; without the
        // event, device stays null and no list is built.
        EventBus.getDefault().register(this)
        title ="设备关联"
        device?.let {
            // Labels are repaired on the shared Device object itself: with 3 buttons and butNames
            // "A,B", the split gives 2 parts, so butNames becomes the three defaults and those go
            // into strs. A count other than 2, 3 or 4 leaves strs empty, so the adapter shows no
            // rows.
            if (Device.getSwtBtnCount(device?.productId) == 2){
                if(TextUtils.isEmpty(device!!.butNames)) device!!.butNames = "开关1,开关2"

                var split = device!!.butNames.split(",")
                if (split.size!=2){
                    device!!.butNames = "开关1,开关2"
                    split = device!!.butNames.split(",")
                }
                strs.add(split[0])
                strs.add(split[1])
            }else if (Device.getSwtBtnCount(device?.productId) == 3){
                if(TextUtils.isEmpty(device!!.butNames)) device!!.butNames = "开关1,开关2,开关3"

                var split = device!!.butNames.split(",")
                if (split.size!=3){
                    device!!.butNames = "开关1,开关2,开关3"
                    split = device!!.butNames.split(",")
                }
                strs.add(split[0])
                strs.add(split[1])
                strs.add(split[2])
            }else if (Device.getSwtBtnCount(device?.productId) == 4){
                if(TextUtils.isEmpty(device!!.butNames)) device!!.butNames = "开关1,开关2,开关3,开关4"

                var split = device!!.butNames.split(",")
                if (split.size!=4){
                    device!!.butNames = "开关1,开关2,开关3,开关4"
                    split = device!!.butNames.split(",")
                }
                strs.add(split[0])
                strs.add(split[1])
                strs.add(split[2])
                strs.add(split[3])
            }
            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            findViewById<RecyclerView>(R.id.rvBtnList).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvBtnList).adapter = plugBtnCheckAdapter
            plugBtnCheckAdapter?.setOnItemClickListener { view, position ->
                startActivity(Intent(this, GetJoinActivity::class.java).apply {
                    putExtra("userId",device!!.userId)
                    putExtra("equipmentId",device!!.equipmentId)
                    putExtra("productId",device!!.productId)
                    // The adapter position is 0-based, so tapping the second row sends btn = 2.
                    putExtra("btn",position+1)
                })
            }
        }
        titleBar.rightTextView.text = "一键解绑"
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance().setTitle("是否一键解绑所有关联？").setContent("解绑后，所有关联数据将无法恢复").setOk("取消").setCancel("确定")
                .setListen { isOk ->
                    // "取消" is the ok button here, so the unbind runs when isOk is false
                    if (!isOk && device != null){
                        // The loading dialog is dismissed in both callbacks, so neither success
                        // nor failure leaves it showing; the list is not refreshed either way.
                        loadingWithDialog()
                        var post = OkGo.delete<String>(deleteUrl).params("equipmentId",device!!.equipmentId)
                            .params("index",-1)
                        post.execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>) {
                                Log.e("TAG","onSuccess:"+response.body())
                                dismissLoadingDialog()
                            }

                            override fun onError(response: Response<String>) {
                                super.onError(response)
                                Log.e("TAG","onError:"+response)
                                dismissLoadingDialog()
                            }
                        })
                    }
                }
                .show(supportFragmentManager,"")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky delivery lets a Device posted before this activity started still reach it when it
     * registers.
     */
    @Subscribe(sticky = true)
    fun device(device: Device){
        this.device = device
    }
}
