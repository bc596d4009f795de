/*
 * Shows a list of Device entries as home-room tiles in a RecyclerView and turns taps on each
 * tile's switch into control commands. onBindHolder picks a light or dark palette from a saved
 * wall colour, chooses the icon and status text, and installs a click listener. A click flips the
 * device's state in place, posts an MqttBean through EventBus, and schedules the shared runnable
 * to redraw the whole list one second later. Air-partner IR devices use sendIrSwitch's two chained
 * HTTP calls instead of MQTT. Because the Device objects are changed in place, the list exposed
 * through data shows every toggle.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hjq.shape.view.ShapeTextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapOff
import com.welvetro.mindor.common.mapOn
import com.welvetro.mindor.entity.AcSendRes
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.utils.MyUtils
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.SpUtils
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus

/**
 * The Device objects in the list are changed in place by the click handlers; the list itself is
 * never replaced here, and getItemCount reads its size.
 */
class HomeRoomDeviceAdapter(private var devices: List<Device>) : BaseAdapter<HomeRoomDeviceAdapter.ItemViewHolder>() {
    /**
     * Returns the same list the adapter binds, so callers see state and irOn values as the click
     * handlers and sendIrSwitch leave them.
     */
    val data get() = devices
    /**
     * Set through setSwitchListen and invoked only by the two switch-device branches. It receives
     * the device after toggling and the bind-time state as a string, e.g. state 1 at bind gives
     * before "1" while the device now holds 0.
     */
    private var clickSwitch: ((Device, String) -> (Unit))? = null
    fun setSwitchListen(clickListen: ((Device, String) -> (Unit))) {
        clickSwitch = clickListen
    }
    /**
     * One shared instance, so removeCallbacks can cancel a redraw still pending from an earlier
     * tap before posting a new one. Repeated taps within 1000 ms keep pushing the full-list rebind
     * back.
     */
    val runnable: () -> Unit = {
        notifyDataSetChanged()
    }
    override fun onBindHolder(holder: ItemViewHolder, position: Int) {
        // Density is recomputed against a 375-wide design on every bind, before any view is
        // styled.
        AutoSizeCompat.autoConvertDensityBaseOnWidth(
            holder.itemView.context.resources,
            375f
        )
        // Marks this holder as not recyclable, so the listener and icon set below stay with this
        // row rather than being pooled for another position.
        holder.setIsRecyclable(false)
        val bean = devices[position]
        // Only the exact string "#4A4A4A", which is also the default when nothing is saved,
        // selects the dark palette. Any other stored value, including "#4a4a4a", selects the light
        // one.
        val roomColor = SpUtils.getString(holder.itemView.context, "wall_bg_color", "#4A4A4A");
        val bgColor: String
        val alpha: Float
        if (roomColor == "#4A4A4A") {
            bgColor = "#994A4A4A"
            alpha = 0.6f
        } else {
            bgColor = "#B3FFFFFF"
            alpha = 0.7f
        }
        holder.itemView.visibility = View.VISIBLE
        holder.ivBg.shapeDrawableBuilder.setSolidColor(Color.parseColor(bgColor))
            .intoBackground()
        holder.ivBg.alpha = alpha
        // Text colour follows the alpha picked above: 0.7 means the light palette, so black text
        // and the gray switch selector; otherwise white text with the normal selector.
        if (alpha == 0.7f) {
            holder.tvName.setTextColor(Color.BLACK)
            holder.tvTip.setTextColor(Color.BLACK)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home_gray)
        } else {
            holder.tvName.setTextColor(Color.WHITE)
            holder.tvTip.setTextColor(Color.WHITE)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home)
        }
        when {
            // Product ids containing GWD, WCT001 or WCT002 replace the palette's switch selector
            // with the wif_online drawable.
            bean.productId.contains("GWD") -> holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
            bean.productId.contains("WCT001") -> holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
            bean.productId.contains("WCT002") -> holder.tvSwitch.setBackgroundResource(R.drawable.wif_online)
        }

        if (Device.isBleAirPartner(bean.productId)) {

            when (bean.state) {
                1 -> {
                }
                0 -> {
                }
            }

            when (bean.irOn) {
                1 -> {
                }
                0 -> {
                }
            }
        }
        bean.run {
            // The switch's selected look comes from the numeric state, while the icon and status
            // text below come from the separate isOn string.
            holder.tvSwitch.isSelected = state == 1
            // With no gateway or no pid, the icon is looked up by productId in mapOn/mapOff using
            // isOn; a missing entry leaves the icon untouched. Gateway children get their icon
            // from GateWayDevice by pid, using state instead.
            if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(pid)) {
                if (isOn == "1") {
                    var integer = mapOn[productId as Any]
                    integer?.let {
                        val intValue = it as Int
                        holder.ivIcon.setImageResource(intValue)
                    }

                } else {
                    var integer = mapOff[productId as Any]
                    integer?.let {
                        val intValue = it as Int
                        holder.ivIcon.setImageResource(intValue)
                    }
                }
            } else {
                if (state == 1) {
                    holder.ivIcon.setImageResource(GateWayDevice.getOnIcon(pid))
                } else {
                    holder.ivIcon.setImageResource(GateWayDevice.getOffIcon(pid))
                }
            }
            // INVISIBLE keeps the share tip's space in the layout, so the row does not shift
            // between shared and unshared devices.
            if (share == 1) {
                holder.tv_home_item_share_tip.visibility = View.VISIBLE
            } else {
                holder.tv_home_item_share_tip.visibility = View.INVISIBLE
            }
            holder.tvName.text = equipmentNote
            // The prefix depends on isOn, and gateOnline "0" overrides it: isOn "1", gateOnline
            // "0", room "Kitchen" gives "离线|Kitchen".
            var status: String = if ("1" == isOn) {
                "开启|"
            } else {
                "关闭|"
            }
            if ("0" == gateOnline) {
                status = "离线|"
            }
            holder.tvTip.text = status + room
            // Both branches set alpha explicitly so that a later rebind after the device comes
            // back online restores full opacity.
            if ("0" == gateOnline) {
                holder.tvName.alpha = 0.5f
                holder.tvTip.alpha = 0.5f
            } else {
                holder.tvName.alpha = 1.0f
                holder.tvTip.alpha = 1.0f
            }
            holder.tvSwitch.visibility = View.VISIBLE
            if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(pid)) {
                // Captured once per bind, so a second tap before the delayed redraw still reports
                // this bind-time value rather than the state just before that tap.
                val before = state.toString()
                holder.tvSwitch.setOnClickListener { view: View ->
                    if ("0" == gateOnline) {
                        ToastUtils.showShort("当前设备不在线")
                        return@setOnClickListener
                    }
                    // The waiting animation starts and the full redraw is scheduled one second
                    // ahead. The icon below is updated at once.
                    MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 1000)
                    // 切换开关状态
                    if (state == 1) {
                        state = 0
                    } else {
                        state = 1
                    }
                    // 更新UI和Mqtt
                    if (state == 0) {
                        var integer = mapOff[productId as Any]
                        integer?.let {
                            val intValue = it as Int
                            holder.ivIcon.setImageResource(intValue)
                        }

                    } else {
                        var integer = mapOn[productId as Any]
                        integer?.let {
                            val intValue = it as Int
                            holder.ivIcon.setImageResource(intValue)
                        }
                    }

                    // Old-style switches pick the command by channel bit 1 to 3, e.g. bit 2 with
                    // new state 0 sends "WY+3.2SWITCH=0" to "/productId/equipmentId/C1/". Any
                    // other bit sends nothing, but clickSwitch still fires.
                    if (Device.isSwtDevice(productId) && !Device.isNewSwt(productId)) {
                        if (this.bit == 1) {
                            val command = String.format("WY+3.1SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        } else if (this.bit == 2) {
                            val command = String.format("WY+3.2SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        } else if (bit == 3) {
                            val command = String.format("WY+3.3SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        }
                        clickSwitch?.invoke(this, before)
                    } else if (Device.isSwtDevice(productId) && Device.isNewSwt(productId)) {
                        if (this.bit == 1) {
                            val command = String.format("WY+4.1SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        } else if (this.bit == 2) {
                            val command = String.format("WY+4.2SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        } else if (bit == 3) {
                            val command = String.format("WY+4.3SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        } else if (bit == 4) {
                            val command = String.format("WY+4.4SWITCH=%s", state)
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), command
                                )
                            );
                        }
                        clickSwitch?.invoke(this, before)
                    } else {
                        // Like the switch branches, these payloads use the state value toggled
                        // above, but clickSwitch is not invoked.
                        if (productId.startsWith("CLK")) {
                            EventBus.getDefault().post(
                                MqttBean(
                                    String.format(
                                        "/%s/%s/C1/",
                                        productId,
                                        equipmentId
                                    ), String.format("WY+IONfAN=%s", state)
                                )
                            );
                        } else {

                            // Air-partner devices send no MQTT message. sendIrSwitch works from
                            // irOn, so the state toggled above is not transmitted for them.
                            if (Device.isBleAirPartner(productId)) {
                                sendIrSwitch(bean)
                            } else {
                                EventBus.getDefault().post(
                                    MqttBean(
                                        String.format(
                                            "/%s/%s/C1/",
                                            productId,
                                            equipmentId
                                        ), String.format("WY+SWITCH=%s", state)
                                    )
                                );
                            }
                        }
                    }
                }
            } else {
                // Gateway children are addressed through their gateway: the topic uses gateway in
                // place of equipmentId, and the payload carries the device's unicast value.
                holder.tvSwitch.setOnClickListener { view: View ->
                    if ("0" == gateOnline) {
                        ToastUtils.showShort("当前设备不在线")
                        return@setOnClickListener
                    }
                    MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
                    holder.tvSwitch.removeCallbacks(runnable)
                    holder.tvSwitch.postDelayed(runnable, 1000)
                    // Inside run, bean and this are the same object, so bean.state here is the
                    // same field that state reads below.
                    if (bean.state == 1) {
                        bean.state = 0
                    } else {
                        bean.state = 1
                    }

                    // "01" when the toggled state is 1, otherwise "00". It is inserted into the
                    // command string after bean.unicast. clickSwitch is not called on this path.
                    var stateS = "00"
                    if (state == 1) {
                        stateS = "01"
                    }
                    val requestData = String.format(
                        "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                        bean.unicast, stateS
                    )
                    EventBus.getDefault().post(
                        MqttBean(
                            String.format("/%s/%s/C1/", bean.productId, bean.gateway),
                            requestData
                        )
                    );
                }
            }
        }
    }

    /**
     * First GETs the air-conditioner record for equipmentId. If data or entity is missing, it
     * shows a toast and stops; otherwise it PUTs a control request with that id converted to Int
     * and operateIndex 4. Any exception while parsing the first reply or building the second
     * request lands in the outer catch and its toast.
     */
    private fun sendIrSwitch(bean: Device) {
        OkGo.get<String>("https://api.vendor.example/api/irc/device/getAirConditionerInfo")
            .params("equipmentId", bean.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val gson = Gson()
                        val xps004AcDataWrapper =
                            gson.fromJson(response?.body(), XPS004AcDataWrapper::class.java)

                        if (xps004AcDataWrapper.data == null || xps004AcDataWrapper.data.entity == null) {
                            ToastUtils.showShort("暂未绑定空调无法控制")
                            return
                        }

                        val id = xps004AcDataWrapper.data.entity.id
                        OkGo.put<String>("https://api.vendor.example/api/irc/device/controlAir")
                            .params("airPartnerId", id.toInt())
                            .params("operateIndex", 4)
                            .params("operateCode", "0" + bean.irOn)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    try {
                                        val gson = Gson()
                                        val xps004AcSendRes =
                                            gson.fromJson(response?.body(), AcSendRes::class.java)
                                        val code = xps004AcSendRes.code
                                        // Any code other than one equal to 200, including null,
                                        // shows the failure toast, and the list is still redrawn
                                        // afterwards.
                                        if (code == null || !code.equals(200)) {
                                            ToastUtils.showShort("操作失败")
                                        } else {
                                            val data = xps004AcSendRes.data
                                            val split = data.split(",").toTypedArray()

                                            // The fourth comma-separated field decides the new
                                            // irOn: data "a,b,c,01" sets 1, while any other value
                                            // or fewer than four fields sets 0.
                                            if (split.size > 3 && TextUtils.equals("01", split[3])) {
                                                bean.irOn = 1
                                            } else {
                                                bean.irOn = 0
                                            }
                                        }

                                        // Runs on both the success and failure paths so the row
                                        // reflects irOn. It is skipped only when parsing throws.
                                        notifyDataSetChanged()
                                    } catch (e: Exception) {
                                        ToastUtils.showShort("网络错误")
                                    }
                                }
                            })


                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })

    }


    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_room_device, parent, false)
        return ItemViewHolder(view);
    }

    /**
     * Every row shares one layout, so a constant view type is returned.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * The view lookups happen once, when onCreateViewHolder inflates the row. Binding then reuses
     * these references.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val ivIcon = item.findViewById<ImageView>(R.id.iv_icon)
        val tvTip = item.findViewById<TextView>(R.id.tvTip)
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)
        val tv_home_item_share_tip = item.findViewById<TextView>(R.id.tv_home_item_share_tip)
        val ivBg = item.findViewById<ShapeTextView>(R.id.ivBg)
    }

}
