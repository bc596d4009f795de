/*
 * Binds a list of Device records to home-screen cards in a RecyclerView. Each card is styled by a
 * stored wall background color, gets an icon chosen by productId and on-state, and has a switch
 * button. Tapping the switch has three outcomes: a single-channel device is toggled directly, a
 * multi-button switch opens a popup with two to four channel buttons, and an air partner device is
 * sent through an HTTP request. Device commands are posted as MqttBean events on the default
 * EventBus, using the topic "/productId/equipmentId/C1/". Toggles write the new state back into
 * the Device objects in place, may report it through clickSwitch, and post the shared runnable,
 * which redraws the list with notifyDataSetChanged. isOn is "1" or "0" for single devices, and a
 * comma-separated list with one entry per button for multi-button switches.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.example.zhouwei.library.CustomPopWindow
import com.hjq.shape.view.ShapeTextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.mapOff
import com.welvetro.mindor.common.mapOn
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.utils.MyUtils
import com.utils.StringTool
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.SpUtils
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * The list is kept by reference. Binding and click handlers mutate its Device objects (isOn, irOn,
 * butNames), so the caller's list reflects every toggle.
 */
class HomeDeviceAdapter(private var devices: List<Device>) :
    BaseAdapter<HomeDeviceAdapter.ItemViewHolder>() {

    /**
     * Optional listener that receives the toggled device and an isOn string. Most paths pass the
     * value from before the toggle. The air partner path passes the value after it, from the HTTP
     * success callback. When null, commands are still sent and nobody is notified.
     */
    private var clickSwitch:((Device,String)->Unit)? =null

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setSwitchListen(clickListen:(Device,String)->Unit){
        clickSwitch = clickListen
    }

    /**
     * Looks up every view in item_home_device once, when the holder is created, so binding only
     * sets values.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivStatus = item.findViewById<ImageView>(R.id.iv_status)
        val tvName = item.findViewById<TextView>(R.id.tv_name)
        val ivIcon = item.findViewById<ImageView>(R.id.iv_icon)
        val tvTip = item.findViewById<TextView>(R.id.tvTip)
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)
        val tv_home_item_share_tip = item.findViewById<TextView>(R.id.tv_home_item_share_tip)
        /**
         * A ShapeTextView used as the tinted card background; its fill color and alpha are set on
         * every bind.
         */
        val ivBg = item.findViewById<ShapeTextView>(R.id.ivBg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_device, parent, false)
        )
    }

    override fun getItemCount(): Int = devices.size

    /**
     * Returns the same list instance the adapter binds, including in-place edits made by switch
     * taps.
     */
    fun getData(): List<Device> {
        return devices
    }

    /**
     * The adapter has one layout, so every position reports view type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Styles the card from the stored background setting, then fills the icon, name, tip and
     * status dot from the device. For Wi-Fi devices it also sets the switch state and attaches the
     * click handler.
     */
    override fun onBindHolder(holder: ItemViewHolder, position: Int) {
        // Re-applies the 375-wide design density to the item's resources before any view is
        // styled.
        AutoSizeCompat.autoConvertDensityBaseOnWidth(holder.itemView.context.resources, 375f)
        holder.setIsRecyclable(false)
        val device = devices[position]
        // 获取设置的背景色
        val wallBgCode = SpUtils.getString(holder.itemView.context, "wall_bg_color", "#4A4A4A")
        val alpha: Float
        val color: String
        // Only the exact dark code counts as dark; any other stored code, for example "#FFFFFF",
        // takes the light branch.
        if (wallBgCode == "#4A4A4A") {
            // 如果是深色背景
            alpha = 0.6f
            color = "#994A4A4A"
        } else {
            // 如果是浅色背景或其他情况
            alpha = 0.7f
            color = "#B3FFFFFF"
        }
        holder.itemView.visibility = View.VISIBLE
        holder.ivBg.shapeDrawableBuilder.setSolidColor(Color.parseColor(color)).intoBackground()
        holder.ivBg.alpha = alpha
        // An alpha of 0.7 marks the light branch. Text turns black and the switch uses the gray
        // selector; the dark branch uses white text.
        if (alpha == 0.7f) {
            holder.tvName.setTextColor(Color.BLACK)
            holder.tvTip.setTextColor(Color.BLACK)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home_gray)
        } else {
            holder.tvName.setTextColor(Color.WHITE)
            holder.tvTip.setTextColor(Color.WHITE)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home)
        }
        // The prefix checks lowercase productId, so "BAT01" and "bat01" both match. These three
        // families get a fixed icon whatever their on-state. Other devices look up mapOn or mapOff
        // by the exact productId, and a missing key leaves the icon unchanged.
        if (device.productId.lowercase(Locale.getDefault()).startsWith("bat")) {
            holder.ivIcon.setImageResource(R.drawable.mindor_dev_bat)
        } else if (device.productId.lowercase(Locale.getDefault()).startsWith("hum")) {
            holder.ivIcon.setImageResource(R.drawable.mindor_dev_hum001)
        } else if (device.productId.lowercase(Locale.getDefault())
                .startsWith("camera")
        ) {
            holder.ivIcon.setImageResource(R.mipmap.mindor_camera)
        } else {
            if (device.isOn == "1") {
                mapOn[device.productId]?.let { holder.ivIcon.setImageResource(it) }
            } else {
                mapOff[device.productId]?.let { holder.ivIcon.setImageResource(it) }
            }
        }
        // INVISIBLE, unlike GONE, keeps the share tip's space, so the layout does not shift
        // between shared and own devices.
        if (device.share == 1) {
            holder.tv_home_item_share_tip.visibility = View.VISIBLE
        } else {
            holder.tv_home_item_share_tip.visibility = View.INVISIBLE
        }
        holder.tvName.text = device.equipmentNote
        // The tip shows one of two fixed labels chosen by isOn, followed by the room. Only the
        // exact string "1" picks the first label, so "0", "" or a multi-button value such as "1,0"
        // all get the second.
        var isOn =if (device.isOn=="1"){
            "开启|"
        }else{
            "关闭|"
        }
        holder.tvTip.text = isOn + device.equipmentRoom
        // Only equipmentState "2" gives full alpha and the green dot. Any other value, including
        // null, dims the name and tip to 0.5 and shows the gray dot; the click handlers use the
        // same test to refuse offline devices.
        val dotResId = if ("2" != device.equipmentState) {
            holder.tvName.alpha = 0.5f
            holder.tvTip.alpha = 0.5f
            R.drawable.shape_home_dot_gray
        } else {
            holder.tvName.alpha = 1f
            holder.tvTip.alpha = 1f
            R.drawable.shape_home_dot_green
        }
        holder.ivStatus.setImageResource(dotResId)

        // Only Wi-Fi devices get a switch state and click handler. Others fall to the branch at
        // the end, which clears the dot and shows the offline switch image.
        if (device.isWifiDevice) {
            Log.d("testWen", "onBindHolder: irOn"+device.irOn)
            holder.tvSwitch.visibility = View.VISIBLE
            // The exact "BLEGWD" test must come first. Its id also contains "GWD", so it would
            // otherwise take the generic gateway background and keep its usual tip text.
            if (TextUtils.equals(device.productId,"BLEGWD")){
                holder.tvTip.text = "已连接"
                holder.tvSwitch.setBackgroundResource(R.mipmap.wif_ble_online)
            }else if (device.productId.contains("GWD")) {
                holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
            }else if (device.productId.contains("WCT001")) {
                holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
            }else if (device.productId.contains("WCT002")) {
                holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
            }
            // For multi-button switches, the card switch is selected when any channel is "1". For
            // example, a two-button isOn of "0,1" shows as selected.
            if (Device.isSwtDevice(device.productId)&& Device.getSwtBtnCount(device.productId)==1){
                holder.tvSwitch.isSelected = device.isOn == "1"
            }else if (Device.isSwtDevice(device.productId)&& Device.getSwtBtnCount(device.productId)==2){
                // A malformed value is reset in place to all zeros before indexing. For example,
                // "1" on a two-button switch becomes "0,0" and is written back to the device.
                var btns = device.isOn.split(",")
                if (btns.size!=2){
                    device.isOn = "0,0"
                    btns = device.isOn.split(",")
                }
                val btn1 = btns[0]
                val btn2 = btns[1]
                holder.tvSwitch.isSelected = btn1=="1"||btn2=="1"
            }else if (Device.isSwtDevice(device.productId)&& Device.getSwtBtnCount(device.productId)==3){
                var btns = device.isOn.split(",")
                if (btns.size!=3){
                    device.isOn = "0,0,0"
                    btns = device.isOn.split(",")
                }
                val btn1 = btns[0]
                val btn2 = btns[1]
                val btn3 = btns[2]
                holder.tvSwitch.isSelected = btn1=="1"||btn2=="1"||btn3=="1"
            }else if (Device.isSwtDevice(device.productId)&& Device.getSwtBtnCount(device.productId)==4){
                var btns = device.isOn.split(",")
                if (btns.size!=4){
                    device.isOn = "0,0,0,0"
                    btns = device.isOn.split(",")
                }
                val btn1 = btns[0]
                val btn2 = btns[1]
                val btn3 = btns[2]
                val btn4 = btns[3]
                holder.tvSwitch.isSelected = btn1=="1"||btn2=="1"||btn3=="1"||btn4=="1"
            }else if (Device.isBleAirPartner(device.productId)){
                holder.tvSwitch.isSelected =device.irOn==1
            }else{
                holder.tvSwitch.isSelected = device.isOn == "1"
            }
            // Gateway ids return before the click sound plays. Offline devices play the sound and
            // then only show a toast.
            holder.tvSwitch.setOnClickListener {
                if ((device.productId).contains("GWD")){
                    return@setOnClickListener
                }
                SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
                if ("2" != device.equipmentState) {
                    ToastUtils.showShort(R.string.device_offline)
                    return@setOnClickListener
                }
                // Captured before any mutation, so the listener can compare the old and new isOn.
                val beforeOn = device.isOn
                if (Device.isSwtDevice(device.productId)&&Device.getSwtBtnCount(device.productId)==1) {
                    MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                    if (device.isOn == "1") {
                        device.isOn = "0"
                        mapOff[device.productId]?.let { holder.ivIcon.setImageResource(it) }

                    } else {
                        device.isOn = "1"
                        mapOn[device.productId]?.let { holder.ivIcon.setImageResource(it) }
                    }
                    // Removing the callback before posting means repeated taps within one second
                    // trigger only one redraw, one second after the last tap.
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 1000)
                    // isNewSwt picks the 4.1 or 3.1 command prefix, and the new isOn value is
                    // appended.
                    val message = if (Device.isSwtDevice(device.productId)&&Device.isNewSwt(device.productId)){
                        String.format("WY+4.1SWITCH=%s", device.isOn)
                    }else{
                        String.format("WY+3.1SWITCH=%s", device.isOn)
                    }
                    // Example topic: productId "ABC" and equipmentId "42" give "/ABC/42/C1/".
                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), message))
                    clickSwitch?.invoke(device,beforeOn)
                }else if (Device.isSwtDevice(device.productId)&&Device.getSwtBtnCount(device.productId)==2){
                    showPop2(device, holder)
                }else if (Device.isSwtDevice(device.productId)&&Device.getSwtBtnCount(device.productId)==3){
                    showPop3(device,holder)
                }else if (Device.isSwtDevice(device.productId)&&Device.getSwtBtnCount(device.productId)==4){
                    showPop4(device,holder)
                } else {
                    // An air partner with no bound IR device returns before the wait animation or
                    // any state change.
                    if (Device.isBleAirPartner(device.productId) && device.bindingIr==0){
                        ToastUtils.showShort("暂未绑定空调无法控制")
                        return@setOnClickListener
                    }
                    MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 1000)
                    // For air partner devices, isOn is first synced from irOn so the toggle flips
                    // the state actually shown. Both fields are then set together, for example
                    // irOn 1 gives isOn "0" and irOn 0.
                    if (Device.isBleAirPartner(device.productId)){
                        device.isOn = device.irOn.toString()
                    }
                    if (device.isOn == "1") {
                        device.isOn = "0"
                        mapOff[device.productId]?.let { holder.ivIcon.setImageResource(it) }
                        device.irOn = 0

                    } else {
                        device.isOn = "1"
                        mapOn[device.productId]?.let { holder.ivIcon.setImageResource(it) }
                        device.irOn = 1
                    }

                    // These prefix checks are case-sensitive, unlike the icon checks. kqy and CLK
                    // devices get their own payload formats, air partner devices go over HTTP, and
                    // everything else gets the generic SWITCH payload.
                    if (device.productId.startsWith("kqy")) {
                        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), String.format("WY+ScreenStatus:%s", device.isOn)))
                    }else if (device.productId.startsWith("CLK")) {
                        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), String.format("WY+IONfAN=%s", device.isOn)))
                    } else if (Device.isBleAirPartner(device.productId)){
                        sendIrSwitch(device)
                    } else {
                        EventBus.getDefault()
                            .post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId),
                                String.format("WY+SWITCH=%s", device.isOn)))
                    }
                    // For air partner devices the listener is called from the HTTP success
                    // callback instead, and only if the request succeeds.
                    if (!Device.isBleAirPartner(device.productId)){
                        clickSwitch?.invoke(device,beforeOn)
                    }
                }
            }
        } else {
            // Resource id 0 clears the status dot. The offline switch image follows the light or
            // dark theme chosen above.
            holder.ivStatus.setImageResource(0)
            holder.tvSwitch.setBackgroundResource(if (alpha == 0.7f) R.drawable.ble_device_offline else R.drawable.ble_device_offline_gray)
        }

    }

    //空调请求
    private fun sendIrSwitch(device: Device) {
        if (device.bindingIr==0){
            ToastUtils.showShort("暂未绑定空调无法控制")
            return
        }
        // The catch covers only exceptions thrown while the request is being built and queued, not
        // failures reported later to the callback.
        try {
            OkGo.put<String>("https://api.example/api/irc/device/controlAir")
                .params("airPartnerId", device.airPartnerId)//被控设备id
                .params("operateIndex", 4)
                .params("operateCode", "0${device.irOn}")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        clickSwitch?.invoke(device, device.isOn)
                    }
                })
        } catch (e: Exception) {
            ToastUtils.showShort("数据异常")
        }
    }

    /**
     * One shared lambda instance is needed, because removeCallbacks only cancels a post of the
     * same object. The switch taps post it after one second, and the popup dismiss listeners post
     * it after 200 ms.
     */
    public val runnable = {
        notifyDataSetChanged()
    }

    /**
     * Normalizes isOn and butNames to two entries, inflates the shared popup layout, hides its
     * third row and wires two channel buttons. defOnStr is taken after normalization, so the
     * listener's old value is always a two-entry string.
     */
    private fun showPop2(irDevice: Device, holder: ItemViewHolder) {
        var defOnStr = ""
        // An empty value, or one without a comma, is reset; for example "1" becomes "0,0". The
        // size check below also catches values such as "1,0,1".
        if (TextUtils.isEmpty(irDevice.isOn)||!irDevice.isOn.contains(",")) {
            irDevice.isOn = "0,0"
        }
        var btns = irDevice.isOn.split(",")
        if (btns.size!=2){
            irDevice.isOn = "0,0"
            btns = irDevice.isOn.split(",")
        }
        defOnStr =irDevice.isOn
        var switch1 = btns[0]
        var switch2 = btns[1]
        // The layout is inflated with no parent, since the popup window hosts it.
        var oneSwitch = LayoutInflater.from(holder.tvSwitch.context).inflate(R.layout.view_pop_switch, null)
        var oneSwitchClick = oneSwitch.findViewById<TextView>(R.id.oneSwitch)
        var twoSwitchClick = oneSwitch.findViewById<TextView>(R.id.twoSwitch)
        var swtichName1 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch1Name)
        var swtichName2 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch2Name)
        var swtichName3 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch3Name)
        var oneSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch1)
        var twoSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch2)
        var threeSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch3)
        // Missing or wrongly sized names fall back to two default labels, and the fallback is
        // saved onto the device.
        if (TextUtils.isEmpty(irDevice.butNames)){
            irDevice.butNames = "开关1,开关2"
        }
        var butNames = irDevice.butNames.split(",")
        if (butNames.size!=2){
            irDevice.butNames = "开关1,开关2"
            butNames = irDevice.butNames.split(",")
        }
        var name1 = butNames[0]
        var name2 = butNames[1]
        swtichName1.text = name1
        swtichName2.text = name2
        swtichName3.text = "开关3"
        // The popup is shown centered, using the card's switch as anchor. Closing it posts the
        // shared runnable after 200 ms, so the list redraws with the updated device.
        var popWindow = CustomPopWindow.PopupWindowBuilder(holder.tvSwitch.context)
            .setView(oneSwitch)
            .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnDissmissListener {
                holder.tvSwitch!!.removeCallbacks(this.runnable)
                holder.tvSwitch!!.postDelayed(this.runnable, 200)
            }
            .create()
            .showAtLocation(holder.tvSwitch, Gravity.CENTER, 0, 0)

        // Each row's indicator starts from the parsed state.
        oneSwitchClick.setSelected(switch1=="1")
        twoSwitchClick.setSelected(switch2=="1")
        oneSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            // Each row toggles only its own indicator and sends a command for that channel only.
            // It then rebuilds isOn from both captured values, updates the card switch and closes
            // the popup.
            MyUtils.setWaiteAni(oneSwitchClick, oneSwitchButton)
            oneSwitchClick.setSelected(!oneSwitchClick.isSelected)
            switch1 = if (oneSwitchClick.isSelected) "1" else "0"
            var message = ""
            if (Device.isNewSwt(irDevice.productId)){
                message = String.format("WY+4.1SWITCH=%s", switch1)
            }else{
                message = String.format("WY+3.1SWITCH=%s", switch1)
            }
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            // switch1 and switch2 are captured and kept between taps. For example, "0,0" becomes
            // "1,0" after tapping the first row.
            irDevice.isOn = "$switch1,$switch2"
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,defOnStr)
        }
        twoSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(twoSwitchClick, twoSwitchButton)
            twoSwitchClick.setSelected(!twoSwitchClick.isSelected)
            switch2 = if (twoSwitchClick.isSelected) "1" else "0"
            var message = ""
            if (Device.isNewSwt(irDevice.productId)){
                message = String.format("WY+4.2SWITCH=%s", switch2)
            }else{
                message = String.format("WY+3.2SWITCH=%s", switch2)
            }
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            irDevice.isOn = "$switch1,$switch2"
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,defOnStr)
        }
        // The layout is shared with the three- and four-button popups, so the third row is hidden
        // here.
        threeSwitchButton.visibility=View.GONE
    }

    /**
     * Unlike showPop2, this sets the names before showing the popup and normalizes isOn
     * afterwards. beforeOn is captured once, after normalization.
     */
    private fun showPop3(irDevice: Device, holder: ItemViewHolder) {
        var oneSwitch = LayoutInflater.from(holder.tvSwitch.context).inflate(R.layout.view_pop_switch, null)
        var oneSwitchClick = oneSwitch.findViewById<TextView>(R.id.oneSwitch)
        var twoSwitchClick = oneSwitch.findViewById<TextView>(R.id.twoSwitch)
        var threeSwitchClick = oneSwitch.findViewById<TextView>(R.id.threeSwitch)
        var swtichName1 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch1Name)
        var swtichName2 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch2Name)
        var swtichName3 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch3Name)
        var oneSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch1)
        var twoSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch2)
        var threeSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch3)
        // A missing or wrongly sized name list is replaced by three default labels, which are
        // saved onto the device.
        if (TextUtils.isEmpty(irDevice.butNames)){
            irDevice.butNames = "开关1,开关2,开关3"
        }
        var butNames = irDevice.butNames.split(",")
        if (butNames.size!=3){
            irDevice.butNames = "开关1,开关2,开关3"
            butNames = irDevice.butNames.split(",")
        }
        var name1 = butNames[0]
        var name2 = butNames[1]
        var name3 = butNames[2]
        swtichName1.text = name1
        swtichName2.text = name2
        swtichName3.text = name3
        var popWindow = CustomPopWindow.PopupWindowBuilder(holder.tvSwitch.context)
            .setView(oneSwitch)
            .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnDissmissListener {
                holder.tvSwitch!!.removeCallbacks(this.runnable)
                holder.tvSwitch!!.postDelayed(this.runnable, 200)
            }
            .create()
            .showAtLocation(holder.tvSwitch, Gravity.CENTER, 0, 0)
        // Normalization has the same rules as the two-button case, but with three entries. The
        // indicators are set after the popup is already on screen.
        if (TextUtils.isEmpty(irDevice.isOn)||!irDevice.isOn.contains(",")) {
            irDevice.isOn = "0,0,0"
        }
        var btns = irDevice.isOn.split(",")
        if (btns.size!=3){
            irDevice.isOn = "0,0,0"
            btns = irDevice.isOn.split(",")
        }
        var switch1 = btns[0]
        var switch2 = btns[1]
        var switch3 = btns[2]
        oneSwitchClick.setSelected(switch1=="1")
        twoSwitchClick.setSelected(switch2=="1")
        threeSwitchClick.setSelected(switch3=="1")
        // The row is made visible explicitly, since the same layout is shared with the two-button
        // popup.
        threeSwitchButton.visibility=View.VISIBLE
        var beforeOn = irDevice.isOn
        oneSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(oneSwitchClick, oneSwitchButton)
            oneSwitchClick.setSelected(!oneSwitchClick.isSelected)
            switch1 = if (oneSwitchClick.isSelected) "1" else "0"
            // isOn is rebuilt before the command. For example, "0,1,0" becomes "1,1,0" after
            // tapping the first row, and the command carries only "1".
            irDevice.isOn = "${switch1},${switch2},${switch3}"
            var message = ""
            if (Device.isNewSwt(irDevice.productId)){
                message = String.format("WY+4.1SWITCH=%s", switch1)
            }else{
                message = String.format("WY+3.1SWITCH=%s", switch1)
            }
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
        twoSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(twoSwitchClick, twoSwitchButton)
            twoSwitchClick.setSelected(!twoSwitchClick.isSelected)
            switch2 = if (twoSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3}"
            var message = ""
            if (Device.isNewSwt(irDevice.productId)){
                message = String.format("WY+4.2SWITCH=%s", switch2)
            }else{
                message = String.format("WY+3.2SWITCH=%s", switch2)
            }
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
        // The third row follows the same pattern and uses the x.3 command form.
        threeSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(threeSwitchClick, threeSwitchButton)
            threeSwitchClick.setSelected(!threeSwitchClick.isSelected)
            switch3 = if (threeSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3}"
            var message = ""
            if (Device.isNewSwt(irDevice.productId)){
                message = String.format("WY+4.3SWITCH=%s", switch3)
            }else{
                message = String.format("WY+3.3SWITCH=%s", switch3)
            }
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
    }

    /**
     * Uses the four-button layout rows. Names come from StringTool.getBtnNames(4) when they are
     * empty or not four entries. Unlike the two- and three-button popups, commands always use the
     * 4.x prefix, whatever isNewSwt would return.
     */
    private fun showPop4(irDevice: Device, holder: ItemViewHolder) {
        var oneSwitch = LayoutInflater.from(holder.tvSwitch.context).inflate(R.layout.view_pop_switch, null)
        var oneSwitchClick = oneSwitch.findViewById<TextView>(R.id.oneSwitch)
        var twoSwitchClick = oneSwitch.findViewById<TextView>(R.id.twoSwitch)
        var threeSwitchClick = oneSwitch.findViewById<TextView>(R.id.threeSwitch)
        var fourSwitchClick = oneSwitch.findViewById<TextView>(R.id.fourSwitch)
        var swtichName1 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch1Name)
        var swtichName2 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch2Name)
        var swtichName3 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch3Name)
        var swtichName4 =  oneSwitch.findViewById<TextView>(R.id.tvSwitch4Name)
        var oneSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch1)
        var twoSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch2)
        var threeSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch3)
        var fourSwitchButton = oneSwitch.findViewById<RelativeLayout>(R.id.rlSwitch4)
        if (TextUtils.isEmpty(irDevice.butNames)){
            irDevice.butNames = StringTool.getBtnNames(4)
        }else{
            var btns = irDevice.butNames.split(",")
            if (btns.size!=4){
                irDevice.butNames = StringTool.getBtnNames(4)
            }
        }
        // Indexes 0 to 3 rely on the normalized name string splitting into four parts.
        var butNames = irDevice.butNames.split(",")
        var name1 = butNames[0]
        var name2 = butNames[1]
        var name3 = butNames[2]
        var name4 = butNames[3]
        swtichName1.text = name1
        swtichName2.text = name2
        swtichName3.text = name3
        swtichName4.text = name4
        var popWindow = CustomPopWindow.PopupWindowBuilder(holder.tvSwitch.context)
            .setView(oneSwitch)
            .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnDissmissListener {
                holder.tvSwitch!!.removeCallbacks(this.runnable)
                holder.tvSwitch!!.postDelayed(this.runnable, 200)
            }
            .create()
            .showAtLocation(holder.tvSwitch, Gravity.CENTER, 0, 0)
        // isOn is forced to four entries. For example, "1,0" becomes "0,0,0,0", and the popup then
        // shows every channel off.
        if (TextUtils.isEmpty(irDevice.isOn)||!irDevice.isOn.contains(",")) {
            irDevice.isOn = "0,0,0,0"
        }
        var btns = irDevice.isOn.split(",")
        if (btns.size!=4){
            irDevice.isOn = "0,0,0,0"
            btns = irDevice.isOn.split(",")
        }
        var switch1 = btns[0]
        var switch2 = btns[1]
        var switch3 = btns[2]
        var switch4 = btns[3]
        oneSwitchClick.setSelected(switch1=="1")
        twoSwitchClick.setSelected(switch2=="1")
        threeSwitchClick.setSelected(switch3=="1")
        fourSwitchClick.setSelected(switch4=="1")
        // Rows three and four are shown explicitly, because the two-button popup hides the third.
        threeSwitchButton.visibility=View.VISIBLE
        fourSwitchButton.visibility=View.VISIBLE
        var beforeOn = irDevice.isOn
        oneSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(oneSwitchClick, oneSwitchButton)
            oneSwitchClick.setSelected(!oneSwitchClick.isSelected)
            switch1 = if (oneSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3},${switch4}"
            // The channel number is fixed per row, and only that channel's new value is sent.
            var message = String.format("WY+4.1SWITCH=%s", switch1)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"||switch4=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
        twoSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(twoSwitchClick, twoSwitchButton)
            twoSwitchClick.setSelected(!twoSwitchClick.isSelected)
            switch2 = if (twoSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3},${switch4}"
            var message = String.format("WY+4.2SWITCH=%s", switch2)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"||switch4=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
        threeSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(threeSwitchClick, threeSwitchButton)
            threeSwitchClick.setSelected(!threeSwitchClick.isSelected)
            switch3 = if (threeSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3},${switch4}"
            var message = String.format("WY+4.3SWITCH=%s", switch3)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"||switch4=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
        // The fourth row follows the same pattern. Afterwards the card switch stays selected while
        // any of the four channels is "1".
        fourSwitchButton.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("2" != irDevice.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(fourSwitchClick, fourSwitchButton)
            fourSwitchClick.setSelected(!fourSwitchClick.isSelected)
            switch4 = if (fourSwitchClick.isSelected) "1" else "0"
            irDevice.isOn = "${switch1},${switch2},${switch3},${switch4}"
            var message = String.format("WY+4.4SWITCH=%s", switch4)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", irDevice.productId, irDevice.equipmentId), message))
            holder.tvSwitch.isSelected = switch1=="1"||switch2=="1"||switch3=="1"||switch4=="1"
            popWindow.dissmiss()
            clickSwitch?.invoke(irDevice,beforeOn)
        }
    }

}
