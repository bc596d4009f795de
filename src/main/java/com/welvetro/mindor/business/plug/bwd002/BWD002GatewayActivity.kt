/*
 * Gateway control screen for a Device delivered by a sticky EventBus event. onCreate registers
 * with EventBus, and device() then stores the Device that the title, the product request and every
 * click handler read. Each resume reloads the product from the server to refresh the title. The
 * three mode buttons follow one pattern: post a mesh command with a two-digit mode code over MQTT
 * through EventBus, mark the button busy, and free it after one second. onDestroy ends the
 * subscriptions.
 */
package com.welvetro.mindor.business.plug.bwd002

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.GateWayHome
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BWD002GatewayActivity : BaseActivity() {

    private var titleBar: CommonTitleBar? = null
    private var device: Device? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bwd002)
        // Registering hands any sticky Device straight to device(), so the field is set before the
        // device?.let block below. At that moment titleBar is still null, which is why that block
        // sets the title itself.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        titleBar = findViewById(R.id.titleBar)
        device?.let {
            // When share is 1 the right button is hidden and the update screen cannot be opened
            // from here. Otherwise the right button opens showPopWindow.
            if (it.share == 1) {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
            }
        }
        setListen()
        // Posted on the title bar, this runs on the main thread 100 ms later, after onCreate has
        // returned.
        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)

    }


    private fun showPopWindow() {
        // The device is re-posted as sticky so any subscriber that registers later can receive it.
        EventBus.getDefault().postSticky(device)
        device?.let {
            val intent = Intent(this, PlugUpdateNewActivity::class.java)
            intent.putExtra("equipmentId", device!!.equipmentId)
            intent.putExtra("productId", device!!.productId)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        loadDeviceInfo()
    }

    /**
     * Fetches the product record for the current user and device. On success its equipmentNote
     * replaces the title, and a parse failure is swallowed so the old title stays.
     */
    private fun loadDeviceInfo() {
        var userId = UserZone.getUserId(this)
        OkGo.get<String>("https://prod.example/api/app/dc/loadProduct")
            .params("userId", userId)
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val json = Gson().fromJson<AddProductBean>(response?.body(), AddProductBean::class.java)
                        titleBar?.centerTextView?.text = json.data.equipmentNote
                    } catch (e: Exception) {

                    }
                }

            })
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        findViewById<LinearLayout>(R.id.llSleep).setOnClickListener {
            // isSelected works as a busy flag, so taps are ignored until the delayed reset clears
            // it.
            if(findViewById<LinearLayout>(R.id.llSleep).isSelected) return@setOnClickListener
            val x = 1
            // The mode code is padded to two digits, so 1 becomes 01 before it is spliced into the
            // command. llHome sends 02 and llLeave sends 03.
            val test = String.format("%02d", x)
            val hci = "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 42 $test 00"
            // The topic is /productId/equipmentId/C1/, and with a null device both parts format as
            // the text null.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId), hci))
            findViewById<LinearLayout>(R.id.llSleep).isSelected = true
            findViewById<TextView>(R.id.tvSleep).text = "正在执行"
            findViewById<TextView>(R.id.tvSleep).visibility = View.VISIBLE
            // The reset runs on a fixed 1000 ms timer, not on any reply. It sets the success text
            // and hides the label in the same step, then clears the busy flag.
            findViewById<LinearLayout>(R.id.llSleep).postDelayed({
                findViewById<TextView>(R.id.tvSleep).text = "执行成功"
                findViewById<TextView>(R.id.tvSleep).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llSleep).isSelected = false
            },1000)
        }
        findViewById<LinearLayout>(R.id.llHome).setOnClickListener {
            // Same pattern as llSleep, with mode code 2.
            if(findViewById<LinearLayout>(R.id.llHome).isSelected) return@setOnClickListener
            val x = 2
            val test = String.format("%02d", x)
            val hci = "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 42 $test 00"
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId), hci))
            findViewById<LinearLayout>(R.id.llHome).isSelected = true
            findViewById<TextView>(R.id.tvHome).text = "正在执行"
            findViewById<TextView>(R.id.tvHome).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHome).postDelayed({
                findViewById<TextView>(R.id.tvHome).text = "执行成功"
                findViewById<TextView>(R.id.tvHome).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llHome).isSelected = false
            },1000)
        }
        findViewById<LinearLayout>(R.id.llLeave).setOnClickListener {
            // Same pattern as llSleep, with mode code 3.
            if(findViewById<LinearLayout>(R.id.llLeave).isSelected) return@setOnClickListener
            val x = 3
            val test = String.format("%02d", x)
            val hci = "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 42 $test 00"
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId), hci))
            findViewById<LinearLayout>(R.id.llLeave).isSelected = true
            findViewById<TextView>(R.id.tvLeave).text = "正在执行"
            findViewById<TextView>(R.id.tvLeave).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLeave).postDelayed({
                findViewById<TextView>(R.id.tvLeave).text = "执行成功"
                findViewById<TextView>(R.id.tvLeave).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llLeave).isSelected = false
            },1000)
        }
        findViewById<LinearLayout>(R.id.llGate).setOnClickListener {
            // Only the equipment id is passed, and a null device sends a null extra.
            val intent = Intent(this, GateWayHome::class.java)
            intent.putExtra("equipmentId", device?.equipmentId)
            startActivity(intent)
        }
    }

    /**
     * Sticky subscriber that also fires during register in onCreate. It stores the Device used by
     * every later request and command, and it sets the title only if titleBar already exists.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.centerTextView?.text = device.equipmentNote
        println("plugdevice$device")
    }


    /**
     * Applies rename events. A blank name leaves the note and title as they are, but button names
     * and rooms are copied onto a set device even when they are null.
     */
    @Subscribe
    fun gateInfo(gate: UpdatePlugName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            device?.equipmentNote = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
        device?.butNames = gate.butNames
        device?.equipmentRoom = gate.butRooms
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops Device and rename events from reaching this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
