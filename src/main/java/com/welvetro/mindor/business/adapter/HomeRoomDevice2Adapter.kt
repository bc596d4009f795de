/*
 * Binds a list of Device records into home-screen tiles showing the name, an on, off or offline
 * status with the room, a share marker and a toggle switch, all styled by a saved wall background
 * preference. Tapping the switch flips the device's state in place, starts a wait animation and
 * posts an MqttBean on EventBus. The bean's topic and command depend on whether the device goes
 * through a mesh gateway and on its product type. For multi-way switch products, the clickSwitch
 * callback also receives the device and its state as it was when bound. A delayed
 * notifyDataSetChanged then rebinds every tile from the changed list.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.view.ShapeTextView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.utils.MyUtils
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.SpUtils
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus

class HomeRoomDevice2Adapter(private var devices: List<Device>) :
    BaseAdapter<HomeRoomDevice2Adapter.ItemViewHolder>() {

    /**
     * Set through setSwitchListen and invoked only in the two direct multi-way switch branches,
     * with the already flipped device and the state string captured at bind time.
     */
    private var clickSwitch : ((Device,String) -> Unit)? = null

    fun setSwitchListen(clickListen : (Device,String)->Unit){
        this.clickSwitch = clickListen
    }

    override fun onBindHolder(holder: ItemViewHolder, position: Int) {
        // Recomputes display density against a 375 design width before any view is styled, so each
        // bind uses the same scale.
        AutoSizeCompat.autoConvertDensityBaseOnWidth(
            holder.itemView.context.resources,
            375f
        )
        // Holders are kept out of the recycled pool, so each bound holder stays tied to its own
        // item.
        holder.setIsRecyclable(false)
        val device = devices[position]

        var bgColor = Color.parseColor("#994A4A4A")
        var mAlpha = 0.6f
        // Any saved wall color other than the default dark one selects the light style:
        // translucent white at 0.7 alpha, black text and the gray switch selector. The default
        // keeps the dark style at 0.6 with white text.
        if (SpUtils.getString(holder.itemView.context, "wall_bg_color", "#4A4A4A") != "#4A4A4A") {
            bgColor = Color.parseColor("#B3FFFFFF")
            mAlpha = 0.7f
        }
        holder.itemView.visibility = View.VISIBLE
        holder.ivBg.getShapeDrawableBuilder().setSolidColor(bgColor).intoBackground()
        holder.ivBg.alpha = mAlpha
        // The alpha value doubles as the style flag here, so changing either alpha above must keep
        // this check in step.
        if (mAlpha == 0.7f) {
            holder.tvName.setTextColor(Color.BLACK)
            holder.tvTip.setTextColor(Color.BLACK)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home_gray)
        } else {
            holder.tvName.setTextColor(Color.WHITE)
            holder.tvTip.setTextColor(Color.WHITE)
            holder.tvSwitch.setBackgroundResource(R.drawable.selector_switch_home)
        }
        // Only state 1 counts as on; any other value shows the switch unselected.
        holder.tvSwitch.isSelected = (device.state == 1)
        if (device.share == 1) {
            holder.tv_home_item_share_tip.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the marker's space reserved whether or not the
            // device is shared.
            holder.tv_home_item_share_tip.visibility = View.INVISIBLE
        }
        holder.tvName.text = device.equipmentNote
        // The status prefix comes from state, and is replaced by the offline text when gateOnline
        // is the string "0". For example, an online device with state 1 in room "Hall" shows
        // "开启|Hall".
        var textTip = if (device.state == 1) "开启|" else "关闭|"
        if ("0" == device.gateOnline) {
            textTip = "离线|"
        }
        holder.tvTip.text = textTip + device.room
        if ("0" == device.gateOnline) {
            // Offline tiles dim the name and status to half opacity; the else branch restores full
            // opacity when the holder is rebound.
            holder.tvName.alpha = 0.5f
            holder.tvTip.alpha = 0.5f
        } else {
            holder.tvName.alpha = 1.0f
            holder.tvTip.alpha = 1.0f
        }
        holder.tvSwitch.visibility = View.VISIBLE
        // Devices without gateway or pid are switched directly, the others through the mesh gateway
        val noGateway = TextUtils.isEmpty(device.gateway) || TextUtils.isEmpty(device.pid)
        // State before the click, taken when the item is bound
        val beforeOn = device.state.toString()
        // The listener closes over device, noGateway and beforeOn from this bind, so they stay
        // fixed until the next rebind.
        holder.tvSwitch.setOnClickListener {
            // An offline device only gets a toast; its state is left as is and nothing is sent.
            if (device.gateOnline == "0") {
                ToastUtils.showShort("当前设备不在线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(holder.tvSwitch, holder.tvSwitch)
            holder.tvSwitch.removeCallbacks(runnable)
            // Schedules runnable about one second later so every tile is rebound after the wait
            // animation starts.
            holder.tvSwitch.postDelayed(
                runnable,
                1000
            )

            // The state is flipped on the shared Device object before any command is built, so the
            // messages below carry the new value and the later rebind shows it.
            if (device.state == 1) {
                device.state = 0
            } else {
                device.state = 1
            }
            // equipmentId is filled only in the direct branch; the gateway branch puts
            // device.gateway in the topic instead.
            var equipmentId = ""
            var json = ""
            var on = ""
            if(noGateway){
                equipmentId = device.equipmentId
                // bit selects the channel of a multi-way switch
                if (Device.isSwtDevice(device.productId) && !Device.isNewSwt(device.productId)) {
                    // For example, bit 2 with the state changed from 0 to 1 sends "WY+3.2SWITCH=1"
                    // to "/productId/equipmentId/C1/". A bit outside 1..3 sends nothing, but the
                    // callback below still runs.
                    if (device.bit == 1) {
                        on = String.format(
                            "WY+3.1SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    } else if (device.bit == 2) {
                        on = String.format(
                            "WY+3.2SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    } else if (device.bit == 3) {
                        on = String.format(
                            "WY+3.3SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    }
                    // The callback gets beforeOn, which is the value before this tap's flip, not
                    // the new one.
                    clickSwitch?.invoke(device,beforeOn)
                } else if (Device.isSwtDevice(device.productId) && Device.isNewSwt(device.productId)) {
                    // New-style switches use the 4.x command family and add a fourth channel. A
                    // bit outside 1..4 sends nothing.
                    if (device.bit == 1) {
                        on = String.format(
                            "WY+4.1SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    } else if (device.bit == 2) {
                        on = String.format(
                            "WY+4.2SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    } else if (device.bit == 3) {
                        on = String.format(
                            "WY+4.3SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    } else if (device.bit == 4) {
                        on = String.format(
                            "WY+4.4SWITCH=%s",
                            device.state
                        )
                        EventBus.getDefault().post(
                            MqttBean(
                                String.format(
                                    "/%s/%s/C1/",
                                    device.productId,
                                    equipmentId
                                ), on
                            )
                        )
                    }
                    clickSwitch?.invoke(device,beforeOn)
                } else if (device.productId.startsWith("CLK")) {
                    EventBus.getDefault().post(
                        MqttBean(
                            String.format(
                                "/%s/%s/C1/",
                                device.productId,
                                equipmentId
                            ), String.format(
                                "WY+IONfAN=%s",
                                device.isOn
                            )
                        )
                    )
                } else {
                    // Any other direct product gets the plain switch command on the same topic
                    // shape, also built from device.isOn, with no callback.
                    EventBus.getDefault().post(
                        MqttBean(
                            String.format(
                                "/%s/%s/C1/",
                                device.productId,
                                equipmentId
                            ), String.format("WY+SWITCH=%s", device.isOn)
                        )
                    )
                }
            }else{
                // The mesh path encodes the new state as two digits, "01" for state 1 and "00"
                // otherwise, and inserts it with device.unicast into the gateway command. The
                // topic uses the gateway id in the equipment slot.
                on = if (device.state == 1) {
                    "01"
                } else {
                    "00"
                }
                json = String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    device.unicast,
                    on
                )
                EventBus.getDefault().post(
                    MqttBean(
                        String.format(
                            "/%s/%s/C1/",
                            device.productId,
                            device.gateway
                        ), json
                    )
                )
            }
        }
    }

    /**
     * Rebinds all items, so after a tap every tile redraws from the list, including the flipped
     * state and its colors.
     */
    val runnable: () -> Unit = {
        notifyDataSetChanged()
    }

    override fun getItemCount() = devices.size

    /**
     * Returns the same list the adapter binds, so the state changes made by taps are visible to
     * callers.
     */
    fun getData() = devices

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_home_room_btn_device,
            parent,
            false
        )
        return ItemViewHolder(v)
    }

    /**
     * There is one view type, so every item inflates item_home_room_btn_device.
     */
    override fun getItemViewType(position: Int) = 0

    /**
     * Looks up the tile views once per created holder; the layout must contain all five ids, or
     * findViewById returns null and the non-null properties fail.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tv_home_item_share_tip: TextView = item.findViewById(R.id.tv_home_item_share_tip)
        val ivBg: ShapeTextView = item.findViewById(R.id.ivBg)

    }
}
