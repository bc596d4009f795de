/*
 * Renders a list of Device objects as home-screen cards and turns taps on a card's switch into
 * state changes and outgoing commands. onBindHolder styles each card from the saved wallpaper
 * colour, picks an icon from the productId, and sets the switch indicators from the device's isOn
 * string. A switch tap writes the new state back into the Device itself, posts an MqttBean on the
 * default EventBus, and passes the device to the listener set with setClickSwith. Two- and
 * three-way switches open a popup (showPop2 or showPop3) that does the same for each channel.
 * After a change, a delayed call to runnable rebinds every row from the now-mutated list.
 */
package com.welvetro.mindor.share

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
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
import com.welvetro.mindor.R
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.mapOff
import com.welvetro.mindor.common.mapOn
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.utils.MyUtils
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.SpUtils

import me.jessyan.autosize.AutoSizeCompat

import org.greenrobot.eventbus.EventBus

/**
 * The adapter never copies the list, so every isOn and butNames write below lands in the caller's
 * Device objects, and getData returns those same objects.
 */
class RoomItemDataAdapter(private var devices: List<Device>) : BaseAdapter<RecyclerView.ViewHolder>() {
    /**
     * Callback run after every switch change that is sent, with the already-updated Device; it
     * stays null, and is skipped, until setClickSwith is called.
     */
    private var clickListen: ((Device) -> Unit)? = null


    /**
     * Replaces any earlier listener; only one is kept at a time.
     */
    fun setClickSwith(clickListen: (Device) -> Unit) {
        this.clickListen = clickListen
    }

    /**
     * Binds one row, restyling every view it touches on every bind, so nothing from an earlier
     * bind is relied on except where a branch leaves a view untouched (an icon with no map entry,
     * the visibility of the small switch markers). Row view type is chosen in onCreateViewHolder,
     * and this method branches on the holder's class to match.
     */
    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Re-applies the AutoSize density so layout sizes resolve against a design width of 375
        // units before any view here is measured.
        AutoSizeCompat.autoConvertDensityBaseOnWidth(holder.itemView.context.resources, 375f)
        // The click listeners set below capture this holder and this Device, and the popups update
        // the holder's views directly.
        holder.setIsRecyclable(false)
        val device = devices[position]
        val colorStr: String
        val bgAlpha: Float
        // dark wallpaper uses a grey card, light wallpaper a white one
        if (SpUtils.getString(holder.itemView.context, "wall_bg_color", "#4A4A4A") == "#4A4A4A") {
            // The grey card is drawn at 0.6 alpha and the white card at 0.7; later branches test
            // bgAlpha == 0.7f to mean the light wallpaper case.
            colorStr = "#994A4A4A"
            bgAlpha = 0.6f
        } else {
            colorStr = "#B3FFFFFF"
            bgAlpha = 0.7f
        }
        holder.itemView.visibility = View.VISIBLE
        if (holder is ItemViewHolder) {
            holder.ivBg.shapeDrawableBuilder.setSolidColor(Color.parseColor(colorStr)).intoBackground()
            holder.ivBg.alpha = bgAlpha
            // Light cards get black text and the grey switch selector; dark cards get white text
            // and the default selector. Camera and BLE rows replace the switch background again
            // further down.
            if (bgAlpha == 0.7f) {
                holder.tvName.setTextColor(Color.BLACK)
                holder.tvTip.setTextColor(Color.BLACK)
                holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home_gray)
            } else {
                holder.tvName.setTextColor(Color.WHITE)
                holder.tvTip.setTextColor(Color.WHITE)
                holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home)
            }
            val productId = device.productId
            // Prefix checks are case-insensitive and tried in order, so a productId of "Bat01"
            // gets the bat icon whatever its isOn value. Only the else branch makes the icon
            // depend on on/off state.
            when {
                productId.toLowerCase().startsWith("bat") -> holder.ivIcon.setImageResource(R.drawable.mindor_dev_bat)

                productId.toLowerCase().startsWith("tdq") -> holder.ivIcon.setImageResource(R.drawable.mindor_dev_tdq001)
                productId.toLowerCase().startsWith("fiv") -> holder.ivIcon.setImageResource(R.drawable.mindor_dev_fiv001)
                productId.toLowerCase().startsWith("hum") -> holder.ivIcon.setImageResource(R.drawable.mindor_dev_hum001)

                productId.toLowerCase().startsWith("camera") -> {
                    holder.ivIcon.setImageResource(R.mipmap.mindor_camera)
                }
                else -> {
                    // mapOn and mapOff are keyed by the exact, case-sensitive productId; when the
                    // key is missing the ImageView keeps whatever image it already had.
                    if (device.isOn == "1") {
                        var res = mapOn[device.productId]
                        res?.let {
                            holder.ivIcon.setImageResource(it)
                        }
                    } else {
                        var res = mapOff[device.productId]
                        res?.let {
                            holder.ivIcon.setImageResource(it)
                        }
                    }
                }
            }
            // INVISIBLE rather than GONE, so the card's layout does not shift between shared and
            // unshared devices.
            if (device.share == 1) {
                holder.tv_home_item_share_tip.visibility = View.VISIBLE
            } else {
                holder.tv_home_item_share_tip.visibility = View.INVISIBLE
            }
            holder.tvName.text = device.equipmentName
            holder.tvTip.text = device.equipmentRoom
            // equipmentState "1" is treated as offline throughout this adapter: the name and room
            // are dimmed to half alpha and the grey dot is shown; any other value, including
            // empty, counts as online with a green dot.
            holder.ivStatus.setImageResource(
                    if ("1" == device.equipmentState) {
                        holder.tvName.alpha = 0.5f
                        holder.tvTip.alpha = 0.5f
                        R.drawable.shape_home_dot_gray
                    } else {
                        holder.tvName.alpha = 1.0f
                        holder.tvTip.alpha = 1.0f
                        R.drawable.shape_home_dot_green
                    }
            )



            // This test is case-sensitive, unlike the icon test above. Returning here leaves the
            // camera row with no click listener and no change to the switch markers.
            if (productId.contains("camera")) {
                if (bgAlpha == 0.7f) {
                    holder.tvSwitch.setBackgroundResource(R.drawable.wifi_offline_white)
                } else {
                    holder.tvSwitch.setBackgroundResource(R.drawable.wifi_offline_gray)
                }
                return
            }
            // Wi-Fi devices show the single big switch and hide the three small markers; non-Wi-Fi
            // devices take the else branch at the end, which shows markers but sets no click
            // listener.
            if (device.isWifiDevice()) {
                holder.tvSwitch.visibility = View.VISIBLE
                holder.tvSwt1.visibility = View.INVISIBLE
                holder.tvSwt2.visibility = View.INVISIBLE
                holder.tvSwt3.visibility = View.INVISIBLE

                // Rows whose productId contains GWD get a fixed background, and their taps are
                // ignored by the listener below.
                if (productId.contains("GWD")) {
                    holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
                }
                // These checks use contains, so their order matters: a productId containing both
                // swt001 and swt002 is treated as swt001.
                if (productId.contains("swt001")) {
                    holder.tvSwitch.isSelected = device.isOn == "1"
                    holder.tvSwt2.isSelected = device.isOn == "1"
                } else if (productId.contains("swt004")) {
                    holder.tvSwitch.isSelected = device.isOn == "1"
                    holder.tvSwt2.isSelected = device.isOn == "1"

                } else if (productId.contains("swt002")) {
                    // A two-way switch stores isOn as "a/b". Any other shape is rewritten into the
                    // Device as "0/0"; for example, an isOn of "1" splits into one part, is reset,
                    // and both channels show off. For "1/0", tvSwt1 is selected, tvSwt3 is not,
                    // and the big switch shows on because at least one channel is on.
                    var split = device.isOn.split("/")
                    if (split.size != 2) {
                        device.isOn = "0/0"
                        split = device.isOn.split("/")
                    }
                    val switch1 = split[0]
                    val switch3 = split[1]

                    holder.tvSwt1.isSelected = switch1 == "1"
                    holder.tvSwt3.isSelected = switch3 == "1"
                    holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt3.isSelected
                } else if (productId.contains("swt003")) {
                    // Same rule for three channels: isOn must split into exactly three parts or it
                    // is stored as "0/0/0"; "0/1/0" selects only tvSwt2 and still lights the big
                    // switch.
                    var split = device.isOn.split("/")
                    if (split.size != 3) {
                        device.isOn = "0/0/0"
                        split = device.isOn.split("/")
                    }
                    val switch1 = split[0]
                    val switch2 = split[1]
                    val switch3 = split[2]

                    holder.tvSwt1.isSelected = switch1 == "1"
                    holder.tvSwt2.isSelected = switch2 == "1"
                    holder.tvSwt3.isSelected = switch3 == "1"

                    holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt2.isSelected || holder.tvSwt3.isSelected
                } else {
                    holder.tvSwitch.isSelected = device.isOn == "1"
                }

                // The listener reads productId and device captured at bind time and flips isOn on
                // that Device, so each tap works from the latest value even before the rebind.
                holder.tvSwitch.setOnClickListener {
                    if (productId.contains("GWD")) {
                        return@setOnClickListener
                    }

                    SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
                    // The sound plays before the offline check, so an offline device still clicks
                    // but sends nothing and does not call the listener.
                    if ("1" == device.equipmentState) {
                        ToastUtils.showShort(R.string.device_offline)
                        return@setOnClickListener
                    }
                    // Single-channel switches toggle isOn between "0" and "1", swap the icon,
                    // mirror the state on tvSwt2, and send a SWITCH command on the
                    // "/productId/equipmentId/C1/" topic. For isOn "1" the payload becomes
                    // "WY+3.2SWITCH=0".
                    if (productId.contains("swt001") || productId.contains("swt004")) {
                        MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                        if (device.isOn == "1") {
                            var res = mapOff[device.productId]
                            res?.let {
                                holder.ivIcon.setImageResource(it)
                            }
                            device.isOn = "0"
                        } else {
                            var res = mapOn[device.productId]
                            res?.let {
                                holder.ivIcon.setImageResource(it)
                            }
                            device.isOn = "1"
                        }
                        holder.tvSwt2.isSelected = device.isOn == "1"
                        UpBaiduUtils.postThreeSwitch(device.equipmentId, device.isOn == "1", false, 1, 1)

                        val msg = String.format("WY+3.2SWITCH=%s", device.isOn)
                        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
                        // Schedules notifyDataSetChanged one second later so the row is redrawn
                        // from the updated Device.
                        holder.tvSwitch.removeCallbacks(runnable)
                        holder.tvSwitch.postDelayed(runnable, 1000)
                        clickListen?.invoke(device)
                        return@setOnClickListener
                    } else if (productId.startsWith("swt002") || productId.startsWith("swt003")) {
                        if (productId.startsWith("swt002")) {
                            showPop2(device, holder)
                        } else {
                            showPop3(device, holder)
                        }
                    } else {
                        // Every other Wi-Fi device is toggled as a plain on/off value; the refresh
                        // is scheduled before the state flips, which makes no difference because
                        // it runs a second later.
                        MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                        holder.tvSwitch.removeCallbacks(runnable)
                        holder.tvSwitch.postDelayed(runnable, 1000)
                        if (device.isOn == "1") {
                            var res = mapOff[device.productId]
                            res?.let {
                                holder.ivIcon.setImageResource(it)
                            }
                            device.isOn = "0"
                        } else {
                            var res = mapOn[device.productId]
                            res?.let {
                                holder.ivIcon.setImageResource(it)
                            }
                            device.isOn = "1"
                        }
                        UpBaiduUtils.postSwitch(device.equipmentId, device.isOn == "1")

                        // Products starting with kqy get a ScreenStatus payload instead of SWITCH;
                        // both go to the same topic shape and carry "0" or "1".
                        if (productId.startsWith("kqy")) {
                            val msg = String.format("WY+ScreenStatus:%s", device.isOn)
                            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
                        } else {
                            val msg = String.format("WY+SWITCH=%s", device.isOn)
                            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
                        }

                        clickListen?.invoke(device)
                        return@setOnClickListener
                    }

                }
            } else {
                // Non-Wi-Fi rows only choose which small markers are visible from the SIG variant;
                // a productId matching none of the three keeps the visibility left by the layout.
                if (productId.contains("SIG001")) {
                    holder.tvSwt1.visibility = View.INVISIBLE
                    holder.tvSwt2.visibility = View.VISIBLE
                    holder.tvSwt3.visibility = View.INVISIBLE
                } else if (productId.contains("SIG002")) {
                    holder.tvSwt1.visibility = View.VISIBLE
                    holder.tvSwt2.visibility = View.INVISIBLE
                    holder.tvSwt3.visibility = View.VISIBLE
                } else if (productId.contains("SIG003")) {
                    holder.tvSwt1.visibility = View.VISIBLE
                    holder.tvSwt2.visibility = View.VISIBLE
                    holder.tvSwt3.visibility = View.VISIBLE
                }
                // Resource id 0 clears the online/offline dot set earlier, and the switch area
                // shows a fixed background picked by card colour.
                holder.ivStatus.setImageResource(0)
                if (bgAlpha == 0.7f) {
                    holder.tvSwitch.setBackgroundResource(R.drawable.ble_device_offline)
                } else {
                    holder.tvSwitch.setBackgroundResource(R.drawable.ble_device_offline_gray)
                }
            }
        } else if (holder is TitleViewHolder) {
            // Title rows show only the device's equipmentNote.
            holder.tvTilte.text = device.equipmentNote
        }
    }

    /**
     * Shared refresh callback, scheduled with removeCallbacks and postDelayed on a row's switch
     * view; when it runs it rebinds every row from the device list.
     */
    val runnable: () -> Unit = {
        notifyDataSetChanged()
    }

    /**
     * Shows a centred popup for a two-way switch with two toggle rows and the third row hidden. It
     * first normalises isOn and butNames on the Device, then seeds both the popup checks and the
     * card's tvSwt1 and tvSwt3 from isOn. Each tap updates one channel and leaves the other as
     * captured when the popup opened.
     */
    @SuppressLint("SetTextI18n")
    private fun showPop2(device: Device, holder: ItemViewHolder) {
        // Empty, or with no slash, becomes "0/0"; a slash value with the wrong count, such as
        // "1/0/1", is caught by the split check that follows.
        if (!TextUtils.isEmpty(device.isOn)) {
            if (!device.isOn.contains("/")) {
                device.isOn = "0/0"
            }
        } else {
            device.isOn = "0/0"
        }
        // switch1 and switch2 are vars because the handlers below overwrite them and then rebuild
        // isOn from both, for example "1/0" after turning the first channel on.
        var split = device.isOn.split("/")
        if (split.size != 2) {
            device.isOn = "0/0"
            split = device.isOn.split("/")
        }
        var switch1 = split[0]
        var switch2 = split[1]

        val view = LayoutInflater.from(holder.tvSwitch.context).inflate(R.layout.view_pop_switch, null)
        val switch1Check = view.findViewById<TextView>(R.id.switch1Check)
        val switch2Check = view.findViewById<TextView>(R.id.switch2Check)
        val switch3Check = view.findViewById<TextView>(R.id.switch3Check)
        val tvSwitch1Name = view.findViewById<TextView>(R.id.tvSwitch1Name)
        val tvSwitch2Name = view.findViewById<TextView>(R.id.tvSwitch2Name)
        val tvSwitch3Name = view.findViewById<TextView>(R.id.tvSwitch3Name)

        val switch1Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch1)
        val switch2Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch2)
        val switch3Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch3)


        // These are exact matches, unlike the contains checks in onBindHolder.
        val swt001 = "swt001" == device.productId
        val swt004 = "swt004" == device.productId
        val name1: String
        val name2: String
        var name3: String = "开关3"

        // Names come from butNames, comma-separated, one per channel. Empty or wrong-count values
        // are replaced with the default list and stored on the Device; for swt002, "A,B,C" has
        // three parts and is reset to the two-name default.
        if (swt001 || swt004) {
            if (TextUtils.isEmpty(device.butNames)) {
                device.butNames = "开关1"
            }
            if (device.butNames.split(",").size != 1) {
                device.butNames = "开关1"
            }
            name1 = device.butNames
            name2 = "开关2"
        } else {
            if ("swt002" == device.productId) {

                if (TextUtils.isEmpty(device.butNames)) {
                    device.butNames = "开关1,开关2"
                }
                var split = device.butNames.split(",")
                if (split.size != 2) {
                    device.butNames = "开关1,开关2"
                    split = device.butNames.split(",")
                }
                name1 = split[0]
                name2 = split[1]
            } else {
                if (TextUtils.isEmpty(device.butNames)) {
                    device.butNames = "开关1,开关2,开关3"
                }
                var split = device.butNames.split(",")
                if (split.size != 3) {
                    device.butNames = "开关1,开关2,开关3"
                    split = device.butNames.split(",")
                }
                name1 = split[0]
                name2 = split[1]
                name3 = split[2]
            }
        }


        tvSwitch1Name.text = name1
        tvSwitch2Name.text = name2
        tvSwitch3Name.text = name3
        // Closing the popup, by any path, schedules a full rebind 200 ms later so the card picks
        // up the new isOn.
        var popupWindow = CustomPopWindow.PopupWindowBuilder(holder.tvSwitch.context)
                .setView(view)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener {
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 200)
                }
                .create()

        // The popup is shown before its checks are seeded; the views are already inflated, so the
        // state is in place when it draws.
        popupWindow.showAtLocation(holder.tvSwitch, Gravity.CENTER, 0, 0)

        switch1Check.isSelected = switch1 == "1"
        switch2Check.isSelected = switch2 == "1"

        // Channel 1 drives tvSwt1 and channel 2 drives tvSwt3, matching the two-way layout in
        // onBindHolder.
        holder.tvSwt1.isSelected = switch1 == "1"
        holder.tvSwt3.isSelected = switch2 == "1"


        // Channel 1 tap: refuses when offline, otherwise flips its check and the card marker and
        // sends "WY+3.1SWITCH=0" or "=1". isOn is rebuilt as "switch1/switch2".
        switch1Layout.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("1" == device.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            // setWaiteAni runs on the check and its row before the state flips.
            MyUtils.setWaiteAni(switch1Check, switch1Layout)
            switch1Check.isSelected = !switch1Check.isSelected
            holder.tvSwt1.isSelected = switch1Check.isSelected
            UpBaiduUtils.postThreeSwitch(device.equipmentId, switch1Check.isSelected, false, 2, 1)
            switch1 = if (!switch1Check.isSelected) "0" else "1"
            val msg = String.format("WY+3.1SWITCH=%s", switch1)

            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
            device.isOn = "$switch1/$switch2"
            holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt3.isSelected || holder.tvSwt3.isSelected
            clickListen?.invoke(device)
        }

        // Channel 2 tap: same steps, using the WY+3.3SWITCH payload and the tvSwt3 marker.
        switch2Layout.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("1" == device.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(switch2Check, switch2Layout)
            switch2Check.isSelected = !switch2Check.isSelected
            holder.tvSwt3.isSelected = switch2Check.isSelected
            UpBaiduUtils.postThreeSwitch(device.equipmentId, switch2Check.isSelected, false, 2, 2)
            switch2 = if (!switch2Check.isSelected) "0" else "1"
            val msg = String.format("WY+3.3SWITCH=%s", switch2)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
            device.isOn = "$switch1/$switch2"
            holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt2.isSelected || holder.tvSwt3.isSelected
            clickListen?.invoke(device)
        }

        // The shared popup layout has three rows, and only two are used for this switch.
        switch3Layout.visibility = View.GONE
    }

    /**
     * Three-way version of the popup: same layout with the third row shown, names from butNames,
     * isOn normalised to three parts, and one handler per channel. Unlike showPop2, the popup is
     * shown before isOn is normalised; the checks are still set before the user can tap.
     */
    @SuppressLint("SetTextI18n")
    private fun showPop3(device: Device, holder: ItemViewHolder) {
        val view = LayoutInflater.from(holder.tvSwitch.context).inflate(R.layout.view_pop_switch, null)
        val switch1Check = view.findViewById<TextView>(R.id.switch1Check)
        val switch2Check = view.findViewById<TextView>(R.id.switch2Check)
        val switch3Check = view.findViewById<TextView>(R.id.switch3Check)
        val tvSwitch1Name = view.findViewById<TextView>(R.id.tvSwitch1Name)
        val tvSwitch2Name = view.findViewById<TextView>(R.id.tvSwitch2Name)
        val tvSwitch3Name = view.findViewById<TextView>(R.id.tvSwitch3Name)

        val switch1Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch1)
        val switch2Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch2)
        val switch3Layout = view.findViewById<RelativeLayout>(R.id.rlSwitch3)

        val swt001 = "swt001" == device.productId
        val swt004 = "swt004" == device.productId
        val name1: String
        val name2: String
        var name3: String = "开关3"


        if (swt001 || swt004) {
            if (TextUtils.isEmpty(device.butNames)) {
                device.butNames = "开关1"
            }
            if (device.butNames.split(",").size != 1) {
                device.butNames = "开关1"
            }
            name1 = device.butNames
            name2 = "开关2"
        } else {
            if ("swt002" == device.productId) {
                if (TextUtils.isEmpty(device.butNames)) {
                    device.butNames = "开关1,开关2"
                }
                var split = device.butNames.split(",")
                if (split.size != 2) {
                    device.butNames = "开关1,开关2"
                    split = device.butNames.split(",")
                }
                name1 = split[0]
                name2 = split[1]
            } else {
                if (TextUtils.isEmpty(device.butNames)) {
                    device.butNames = "开关1,开关2,开关3"
                }
                var split = device.butNames.split(",")
                if (split.size != 3) {
                    device.butNames = "开关1,开关2,开关3"
                    split = device.butNames.split(",")
                }
                name1 = split[0]
                name2 = split[1]
                name3 = split[2]
            }
        }


        tvSwitch1Name.text = name1
        tvSwitch2Name.text = name2
        tvSwitch3Name.text = name3
        var popupWindow = CustomPopWindow.PopupWindowBuilder(holder.tvSwitch.context)
                .setView(view)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener {
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 200)
                }
                .create()

        popupWindow.showAtLocation(holder.tvSwitch, Gravity.CENTER, 0, 0)

        // isOn is normalised to three parts: empty, slash-less or wrong-count values become
        // "0/0/0" on the Device, so "1" or "1/0" both end up as all off.
        if (!TextUtils.isEmpty(device.isOn)) {
            if (!device.isOn.contains("/")) {
                device.isOn = "0/0/0"
            }
        } else {
            device.isOn = "0/0/0"
        }
        var split = device.isOn.split("/")
        if (split.size != 3) {
            device.isOn = "0/0/0"
            split = device.isOn.split("/")
        }
        var switch1 = split[0]
        var switch2 = split[1]
        var switch3 = split[2]
        switch1Check.isSelected = switch1 == "1"
        switch2Check.isSelected = switch2 == "1"
        switch3Check.isSelected = switch3 == "1"

        // Channels 1 to 3 map straight onto tvSwt1 to tvSwt3 here.
        holder.tvSwt1.isSelected = switch1 == "1"
        holder.tvSwt2.isSelected = switch2 == "1"
        holder.tvSwt3.isSelected = switch3 == "1"


        switch3Layout.visibility = View.VISIBLE
        // Each handler flips one channel, stores the combined "a/b/c" in isOn before sending,
        // posts "WY+3.nSWITCH=" with n equal to the channel number, and lights the big switch if
        // any marker is on.
        switch1Layout.setOnClickListener {

            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("1" == device.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(switch1Check, switch1Layout)
            switch1Check.isSelected = !switch1Check.isSelected
            holder.tvSwt1.isSelected = switch1Check.isSelected
            UpBaiduUtils.postThreeSwitch(device.equipmentId, switch1Check.isSelected, false, 3, 1)

            switch1 = if (!switch1Check.isSelected) "0" else "1"
            // Only the tapped channel changes; the other two keep the values captured when the
            // popup opened or from earlier taps in this popup.
            device.isOn = "$switch1/$switch2/$switch3"


            val msg = String.format("WY+3.1SWITCH=%s", switch1)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
            holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt2.isSelected || holder.tvSwt3.isSelected
            clickListen?.invoke(device)
        }

        switch2Layout.setOnClickListener {

            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("1" == device.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(switch2Check, switch2Layout)
            switch2Check.isSelected = !switch2Check.isSelected
            holder.tvSwt2.isSelected = switch2Check.isSelected
            UpBaiduUtils.postThreeSwitch(device.equipmentId, switch2Check.isSelected, false, 3, 2)
            switch2 = if (!switch2Check.isSelected) "0" else "1"
            device.isOn = "$switch1/$switch2/$switch3"

            val msg = String.format("WY+3.2SWITCH=%s", switch2)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
            holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt2.isSelected || holder.tvSwt3.isSelected
            clickListen?.invoke(device)
        }

        // Third channel: the WY+3.3SWITCH payload and the tvSwt3 marker, matching channel 3 in
        // onBindHolder.
        switch3Layout.setOnClickListener {
            SoundPoolUtil.getInstance(holder.tvSwitch.context).play(1)
            if ("1" == device.equipmentState) {
                ToastUtils.showShort(R.string.device_offline)
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(switch3Check, switch3Layout)
            switch3Check.isSelected = !switch3Check.isSelected
            holder.tvSwt3.isSelected = switch3Check.isSelected
            UpBaiduUtils.postThreeSwitch(device.equipmentId, switch3Check.isSelected, false, 3, 3)

            switch3 = if (!switch3Check.isSelected) "0" else "1"
            device.isOn = "$switch1/$switch2/$switch3"

            val msg = String.format("WY+3.3SWITCH=%s", switch3)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), msg))
            holder.tvSwitch.isSelected = holder.tvSwt1.isSelected || holder.tvSwt2.isSelected || holder.tvSwt3.isSelected
            clickListen?.invoke(device)
        }
    }

    /**
     * One row per device; title rows are rows too, not extra entries.
     */
    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * Returns the live list that the click handlers mutate, not a snapshot.
     */
    fun getData(): List<Device> {
        return devices
    }

    /**
     * View type 0 inflates the device card, and any other value inflates the title row;
     * onBindHolder tells them apart by holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_device,
                    parent, false)
            return ItemViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_title,
                    parent, false)
            return TitleViewHolder(itemView)
        }
    }

    /**
     * Every position reports type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Looks up all card views once per holder. The three small markers are force-unwrapped, so a
     * card layout without them fails at creation rather than at bind.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivStatus: ImageView = item.findViewById(R.id.iv_status)
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val ivIcon: ImageView = item.findViewById(R.id.iv_icon)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tv_home_item_share_tip: TextView = item.findViewById(R.id.tv_home_item_share_tip)
        val ivBg: ShapeTextView = item.findViewById(R.id.ivBg)
        val tvSwt1: TextView = item.findViewById<TextView>(R.id.tvSwt1)!!
        val tvSwt2: TextView = item.findViewById<TextView>(R.id.tvSwt2)!!
        val tvSwt3: TextView = item.findViewById<TextView>(R.id.tvSwt3)!!
    }

    /**
     * Holds the single text view used for a row's equipmentNote.
     */
    class TitleViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTilte: TextView = item.findViewById(R.id.tvTitle)
    }
}
