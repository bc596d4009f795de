/*
 * Gathers the app's shared helpers in one stateless singleton. The signed-in user's record, a
 * Bluetooth on/off flag and per-key IR status objects are kept as JSON or primitives through
 * SpUtils. Gateway and mesh changes go out on two paths. A command string is posted on the default
 * EventBus as an MqttBean with topic "/product/gateway/C1/". The matching cloud record is updated
 * over HTTP with OkGo on a new thread, or through same-package functions imported under "Async"
 * aliases and launched on GlobalScope's IO dispatcher. The rest chooses which Activity or popup
 * menu to open from product-id prefixes, and usually hands the selected device to the next screen
 * as a sticky EventBus event.
 */
package com.welvetro.mindor.common

import com.welvetro.mindor.common.updateGateState as updateGateStateAsync
import com.welvetro.mindor.common.updateRoomName as updateRoomNameAsync
import com.welvetro.mindor.common.gateWayGroupCtrl as gateWayGroupCtrlAsync
import com.welvetro.mindor.common.updateGatewayDevicePasterBtnState as updateGatewayDevicePasterBtnStateAsync
import com.welvetro.mindor.common.updateGateCurtainPasterBtnState as updateGateCurtainPasterBtnStateAsync
import com.welvetro.mindor.common.gateWayBindGroup as gateWayBindGroupAsync
import com.welvetro.mindor.common.bindGroup as bindGroupAsync
import com.welvetro.mindor.common.gateWayBindPaper as gateWayBindPaperAsync
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.example.zhouwei.library.CustomPopWindow
import com.example.zhouwei.library.CustomPopWindow.PopupWindowBuilder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.welvetro.mindor.R
import com.welvetro.mindor.business.curtain.CurtainActivity
import com.welvetro.mindor.business.curtain.CurtainSuiActivity
import com.welvetro.mindor.business.gateway.Gate1SuiyiActivity
import com.welvetro.mindor.business.gateway.Gate2SuiyiActivity
import com.welvetro.mindor.business.gateway.Gate3SuiyiActivity
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.gateway.GateDeviceEditMoreBtnActivity
import com.welvetro.mindor.business.gateway.GateSigPlugActivity
import com.welvetro.mindor.business.gateway.GateSuiCheckActivity
import com.welvetro.mindor.business.gateway.GateSuiRelateSetActivity
import com.welvetro.mindor.business.gateway.GateTDQPlugActivity
import com.welvetro.mindor.business.gatewaynew.GateBPQ001Activity
import com.welvetro.mindor.business.gatewaynew.GateBodySceneActivity
import com.welvetro.mindor.business.gatewaynew.GateCardPowerActivity
import com.welvetro.mindor.business.gatewaynew.GateCurtain3SuiyiActivity
import com.welvetro.mindor.business.gatewaynew.GateCurtain5SuiyiActivity
import com.welvetro.mindor.business.gatewaynew.GateCurtainNormalActivity
import com.welvetro.mindor.business.gatewaynew.GateDoorSceneActivity
import com.welvetro.mindor.business.gatewaynew.GateSwitch1PlugActivity
import com.welvetro.mindor.business.gatewaynew.GateSwitch2PlugActivity
import com.welvetro.mindor.business.gatewaynew.GateSwitch3PlugActivity
import com.welvetro.mindor.business.gatewaynew.GateSwitch4PlugActivity
import com.welvetro.mindor.business.gatewaynew.GateVoiceActivity
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.hum.HumActivity
import com.welvetro.mindor.business.light.LumActivity
import com.welvetro.mindor.business.main.AddBrandActivity
import com.welvetro.mindor.business.main.AddBrandMoreActivity
import com.welvetro.mindor.business.main.DeviceActivity
import com.welvetro.mindor.business.main.EditBrandActivity
import com.welvetro.mindor.business.main.EditBrandMoreActivity
import com.welvetro.mindor.business.mine.LoginHomeActivity
import com.welvetro.mindor.business.plug.PlugNormalActivity
import com.welvetro.mindor.business.plug.PlugSuiCheckActivity
import com.welvetro.mindor.business.plug.PlugSuiRelateCheckActivity
import com.welvetro.mindor.business.plug.SwitchPlugActivity
import com.welvetro.mindor.business.plug.SwitchZWT001PlugActivity
import com.welvetro.mindor.business.plug.SwitchZWT002PlugActivity
import com.welvetro.mindor.business.plug.SwitchZWT003PlugActivity
import com.welvetro.mindor.business.plug.SwitchZWT004PlugActivity
import com.welvetro.mindor.business.plug.bwd002.BWD002GatewayActivity
import com.welvetro.mindor.business.plug.clk.CLKActivity
import com.welvetro.mindor.business.plug.xps004.XPS004PlugActivity
import com.welvetro.mindor.business.power.PowerPlugActivity
import com.welvetro.mindor.business.power.PowerUpdateActivity
import com.welvetro.mindor.business.sig.SigPlugActivity
import com.welvetro.mindor.business.temp.TempActivity
import com.welvetro.mindor.entity.AcSend
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.telink.ble.mesh.activity.BleEditDeviceActivity
import com.telink.ble.mesh.activity.BleEditDeviceMoreActivity
import com.telink.ble.mesh.activity.GetJoinActivity
import com.telink.ble.mesh.activity.GetSuiActivity
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.utils.ScreenUtils
import com.braderio.utils.SpUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.JvmStatic

/**
 * Declares no fields, so calls need no setup and no particular order. Each method works only
 * through the Context, view or arguments it is given and the global SpUtils, EventBus, OkGo and
 * BleManager instances.
 */
object UserZone {
    /**
     * Serialises the whole UserInfo with Gson under "user_info" and replaces the previous record,
     * which is the one getUser and every user accessor below read back.
     */
    fun save(context: Context, user: UserInfo) {
        SpUtils.putString(context, "user_info", Gson().toJson(user))
    }

    /**
     * Parses the "user_info" JSON on every call, with no caching. Any exception from Gson becomes
     * null, so callers must treat a corrupt record the same as being signed out.
     */
    fun getUser(context: Context?): UserInfo? {
        return try {
            Gson().fromJson(SpUtils.getString(context, "user_info", ""), UserInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Overwrites "user_info" with an empty value instead of removing the key. After this, getUser
     * produces no usable user and isLogin reports false.
     */
    fun delete(context: Context) {
        SpUtils.putString(context, "user_info", "")
    }

    /**
     * Clears the separate "hotel_user_info" key. getUser never reads that key, so calling this
     * leaves isLogin and the other user accessors unchanged.
     */
    fun deleteHotelUser(context: Context) {
        SpUtils.putString(context, "hotel_user_info", "")
    }

    /**
     * Returns "" when no user is stored. Otherwise it parses the record a second time to read
     * userId.
     */
    fun getUserId(context: Context): String {
        return if (getUser(context) == null) "" else getUser(context)!!.userId
    }

    /**
     * Read-modify-write on the stored record: it loads the user, changes only the nickname and
     * saves the full object back. The non-null assertion means a user record must already exist.
     */
    fun saveUserNick(context: Context, nick: String) {
        var user = getUser(context)
        if (user != null) {
            user.setNickName(nick)
        }
        save(context, user!!)
    }

    /**
     * Same read-modify-write as saveUserNick, but it changes only the head portrait; a stored user
     * is likewise required.
     */
    fun saveUserHead(context: Context, headPortrait: String) {
        var user = getUser(context)
        if (user != null) {
            user.setHeadPortrait(headPortrait)
        }
        save(context, user!!)
    }

    /**
     * Falls back to userId when the nickname is empty, so a signed-in user always gets some
     * display text. It returns "" only when no user is stored.
     */
    fun getUserNick(context: Context): String {
        val user = getUser(context) ?: return ""
        return if (TextUtils.isEmpty(user.nickName)) user.userId else user.nickName
    }

    /**
     * Returns "" both when no user is stored and when the stored phone is empty, so callers cannot
     * tell those two cases apart.
     */
    fun getPhone(context: Context): String {
        val user = getUser(context) ?: return ""
        return if (TextUtils.isEmpty(user.phone)) "" else user.phone
    }

    /**
     * True only when a user record parses and its userId is non-empty. A record with an empty
     * userId counts as signed out.
     */
    fun isLogin(context: Context): Boolean {
        val user = getUser(context)
        return !TextUtils.isEmpty(if (user == null) null else user.userId)
    }

    /**
     * Uses the stored clientId when it is non-empty and otherwise falls back to userId. Example:
     * clientId "" and userId "u1" gives "u1". Each branch prints the chosen value, and the method
     * returns "" only when no user is stored.
     */
    fun getClientId(context: Context): String {
        if (getUser(context) == null) return ""
        var clientId: String? = getUser(context)?.clientId
        val userId = getUser(context)!!.userId
        if (TextUtils.isEmpty(clientId)) {
            clientId = userId
            println("getClientId $clientId")
        } else println("getClientId $clientId")
        return clientId!!
    }

    /**
     * Treats the spaced hex string as little-endian: it reverses the bytes, adds offset and
     * formats the first two bytes of MyUtils.intToByteArray2's result as "XX YY". Example: "01 00"
     * becomes "0001", which is 1; with offset 2 the value passed on is 3. The input must hold
     * valid hex pairs, and the converted bytes must give at least four hex characters, or
     * substring throws.
     */
    fun getNewUniCast(oldUniCast: String,offset : Int): String {
        val hexString = ConvertUtils.bytes2HexString(
            ConvertUtils.hexString2Bytes(
                oldUniCast.replace(" ", "")
            ).reversedArray()
        )
        val newHex = ConvertUtils.bytes2HexString(
            MyUtils.intToByteArray2(hexString.toInt(16) + offset)
        )
        return StringBuffer().append(newHex.substring(0, 2)).append(" ")
            .append(newHex.substring(2, 4)).toString()
    }

    /**
     * Unlike getNewUniCast, this does not reverse the bytes: "01 00" becomes "0100", which is 256.
     * The conversion to bytes and back only normalises the hex string after spaces are removed.
     */
    fun getUniCastInt(oldUniCast: String) : Int{
        val hexString = ConvertUtils.bytes2HexString(
            ConvertUtils.hexString2Bytes(
                oldUniCast.replace(" ", "")
            )
        )
        return hexString.toInt(16)
    }

    /**
     * Fire-and-forget: OkGo's execute() runs the request synchronously, so it is wrapped in a new
     * thread. The response is ignored and failures are only logged, so the caller never learns
     * whether the rename reached the cloud.
     */
    fun updateGateName(name: String, uuid: String?, gateway: String?) {
        object : Thread() {
            override fun run() {
                try {
                    OkGo.put<Any>("https://cloud.example/api/app/gw/updateGatewayDeviceName")
                        .params("name", name)
                        .params("uuid", uuid)
                        .params("gateway", gateway)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "updateGateName failed", e)
                }
            }
        }.start()
    }

    /**
     * Sends the device state to the cloud on a background thread, as updateGateName does. It sends
     * no mesh command itself, so a matching MQTT post, if one is needed, must come from the
     * caller.
     */
    fun updateGateSwitch(state: Int, uuid: String?, gateway: String?) {
        object : Thread() {
            override fun run() {
                try {
                    OkGo.put<Any>("https://cloud.example/api/app/gw/updateGatewayDeviceState")
                        .params("state", state)
                        .params("uuid", uuid)
                        .params("gateway", gateway)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "updateGateSwitch failed", e)
                }
            }
        }.start()
    }

    /**
     * The uuid argument is sent under the "unicast" parameter name, so callers pass an element
     * unicast here and not a device uuid.
     */
    fun updateGateElementName(name: String, uuid: String?, gateway: String?) {
        object : Thread() {
            override fun run() {
                try {
                    OkGo.put<Any>("https://cloud.example/api/app/gw/updateGatewayElementName")
                        .params("name", name)
                        .params("unicast", uuid)
                        .params("gateway", gateway)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "updateGateElementName failed", e)
                }
            }
        }.start()
    }

    /**
     * Posts the caller's JSON string unchanged as the request body; nothing here builds or checks
     * its shape.
     */
    fun updatePasterName(json: String) {
        object : Thread() {
            override fun run() {
                try {
                    OkGo.post<Any>("https://cloud.example/api/app/gw/updatePasterName")
                        .upJson(json)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "updatePasterName failed", e)
                }
            }
        }.start()
    }

    /**
     * Does two independent things: an HTTP delete on a background thread and an immediate MQTT
     * post. The mesh command is sent whether or not the cloud call succeeds, and neither step
     * waits for the other.
     */
    fun deleteGatewayDevice(pid: String, unicast: String?, gateway: String?) {
        object : Thread() {
            override fun run() {
                try {
                    OkGo.delete<Any>("https://cloud.example/api/app/gw/deleteGatewayDevice")
                        .params("pid", pid)
                        .params("unicast", unicast)
                        .params("gateway", gateway)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "deleteGatewayDevice failed", e)
                }
            }
        }.start()

        // This topic always uses the fixed product segment "GWD001" instead of a productId
        // argument. unicast is inserted verbatim without the byte swap applied elsewhere by
        // getGroupUnitCast.
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", "GWD001", gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 00 %s 80 49",
                    unicast
                )
            )
        )
    }

    /**
     * Only launches the same-package updateGateState function on GlobalScope's IO dispatcher. The
     * coroutine is not tied to any screen's lifecycle, so it keeps running after the caller goes
     * away, and this method posts no MQTT command.
     */
    fun updateGateState(isOn: Int, unicast: String?, gateway: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            updateGateStateAsync(isOn, unicast, gateway)
        }

    }

    /**
     * Posts one mesh command in which the device's unicast fills both placeholders, verbatim and
     * without a byte swap. No cloud call is made here.
     */
    fun unBindAll(productId: String?, gateWayDevice: GateWayDevice?) {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateWayDevice?.gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1d %s 00 10",
                    gateWayDevice?.unicast,
                    gateWayDevice?.unicast
                )
            )
        )
    }

    /**
     * Chooses between two fixed payloads that differ only in the second-to-last byte: "01" when
     * isOn is true and "00" when it is false. The MQTT post goes out first, but it does not wait
     * for or depend on the HTTP call that follows.
     */
    fun gateWayAll(isOn: Boolean, productId: String?, gateway: String?) {
        if (isOn) {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", productId, gateway),
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 02 01 00"
                )
            )
        } else {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", productId, gateway),
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 02 00 00"
                )
            )
        }

        // Tells the cloud the same choice as status 1 for on or 0 for off; failures are logged and
        // not reported to the caller.
        object : Thread() {
            override fun run() {
                try {
                    OkGo.put<Any>("https://cloud.example/api/app/gw/gatewayDeviceAllControlOperation")
                        .params("status", if (isOn) 1 else 0)
                        .params("gateway", gateway)
                        .execute()
                } catch (e: Exception) {
                    Log.e("UserZone", "gateWayAll failed", e)
                }
            }
        }.start()
    }

    /**
     * Only hands the rename to the same-package updateRoomName function on GlobalScope's IO
     * dispatcher; no mesh command is sent.
     */
    fun updateRoomName(gateway: String?, room: GateRoom?) {
        GlobalScope.launch(Dispatchers.IO) {
            // Perform your update on the background thread
            updateRoomNameAsync(gateway, room)
        }
    }

    /**
     * The destination is the room's address passed through getGroupUnitCast, which swaps its two
     * bytes. Example: room address "C0 01" is written as "01 C0". The last byte is "01" for on and
     * "00" for off. The cloud update then runs without waiting for the mesh post.
     */
    fun gateWayGroupCtrl(isOn: Boolean, productId: String?, gateway: String?, room: GateRoom?) {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    getGroupUnitCast(if (room == null) null else room.address), if (isOn) "01" else "00"
                )
            )
        )

        // Only gateway and room are passed on, so the async update does not receive the isOn
        // value.
        GlobalScope.launch(Dispatchers.IO) {
            // Perform your update on the background thread
            gateWayGroupCtrlAsync(gateway,  room)
        }
    }

    /**
     * Addresses the command to itemUnicast after the byte swap. Only state == 1 gives "01"; every
     * other value, including 2 or -1, sends "00". unicast is not used in the command and goes only
     * to the async update.
     */
    fun updateGatewayDevicePasterBtnState(
        state: Int,
        productId: String?,
        gateway: String?,
        unicast: String?,
        itemUnicast: String?
    ) {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    getGroupUnitCast(itemUnicast), if (state == 1) "01" else "00"
                )
            )
        )

        GlobalScope.launch(Dispatchers.IO) {
            // Perform your update on the background thread
            updateGatewayDevicePasterBtnStateAsync(
                state,
                unicast, itemUnicast, gateway
            )
        }
    }

    /**
     * Same as updateGatewayDevicePasterBtnState except that the payload prefix is HCI_CURTAIN_CMD
     * instead of HCI_GATEWAY_CMD. The same rule applies: only state == 1 gives "01".
     */
    fun updateGateCurtainPasterBtnState(
        state: Int,
        productId: String?,
        gateway: String?,
        unicast: String?,
        itemUnicast: String?
    ) {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    "WY+MESH=HCI_CURTAIN_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    getGroupUnitCast(itemUnicast), if (state == 1) "01" else "00"
                )
            )
        )
        GlobalScope.launch(Dispatchers.IO) {

            updateGateCurtainPasterBtnStateAsync(
                state,  unicast,  itemUnicast,  gateway
            )

        }
    }

    /**
     * Builds one mesh command from the device unicast, the element and the room's byte-swapped
     * group address, posts it, then runs the same-package gateWayBindGroup with only gateway and
     * room.
     */
    fun gateWayBindGroup(
        isBind: Boolean,
        productId: String?,
        gateway: String?,
        unicast: String?,
        element: String,
        room: GateRoom
    ) {
        // The two templates differ only in the byte after "80" ("1b" for bind, "1c" for unbind),
        // so isBind alone decides the direction. unicast and element are inserted verbatim, unlike
        // the group address.
        val cmd: String = if (isBind) {
            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1b %s %s 00 10"
        } else {
            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1c %s %s 00 10"
        }

        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    cmd,
                    unicast,
                    element,
                    getGroupUnitCast(room.address)
                )
            )
        )

        // isBind is not passed on, so the async step receives no indication of whether this call
        // bound or unbound.
        GlobalScope.launch(Dispatchers.IO) {
            gateWayBindGroupAsync(gateway, room)

        }
    }

    /**
     * Posts no MQTT command; every argument is forwarded unchanged to the same-package bindGroup
     * function on GlobalScope's IO dispatcher.
     */
    fun bindGroup(productId: String?, gateway: String?, unicast: String?, element: String?, parentGroupUnicast: String?, groupUnicast: String?) {

        GlobalScope.launch(Dispatchers.IO) {
            bindGroupAsync(productId, gateway, unicast, element, parentGroupUnicast, groupUnicast)
        }

    }

    /**
     * Uses the same bind/unbind templates as gateWayBindGroup, but the group address comes from
     * the GateElement's unicast, byte-swapped. The async step receives elements, gateway and
     * paper, not isBind, unicast or element.
     */
    fun gateWayBindPaper(
        isBind: Boolean,
        productId: String?,
        gateway: String?,
        unicast: String?,
        element: String,
        room: GateElement,
        elements: List<GateElement>,
        paper: NotePaper
    ) {
        val cmd: String = if (isBind) {
            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1b %s %s 00 10"
        } else {
            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1c %s %s 00 10"
        }
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    cmd,
                    unicast,
                    element,
                    getGroupUnitCast(room.unicast)
                )
            )
        )

        GlobalScope.launch(Dispatchers.IO) {
            gateWayBindPaperAsync(elements, gateway, paper)

        }
    }

    /**
     * Swaps the first and second byte of a two-byte hex address and rejoins them with a space.
     * Example: "C0 01" or "C001" becomes "01 C0". After spaces are removed the input needs at
     * least four characters, or substring throws.
     */
    fun getGroupUnitCast(group: String?): String {
        return java.lang.StringBuffer().append(
            if (group == null) null else group.replace(" ", "")
                .substring(2, 4)
        ).append(
            " "
        ).append(
            if (group == null) null else group.replace(" ", "")
                .substring(0, 2)
        ).toString()
    }

    /***
     * @param isBind 是否绑定
     * @param before 之前绑定的灯的id集合
     * @param element 操作的灯
     */
    fun getNodes(isBind: Boolean, before: String?, element: String): String {
        // Treats the comma-separated list as a set, so duplicates in before collapse. Binding an
        // element that is already present and unbinding an absent one both leave the set
        // unchanged.
        val set = HashSet<String>()

        if (!TextUtils.isEmpty(before)) {
            val beforeBinds = before!!.split(",")
            if (beforeBinds != null) {
                set.addAll(beforeBinds)
            }
        }

        // Example: before "a,b" with isBind false and element "b" gives "a". Empty before with
        // isBind false gives "".
        if (isBind) {
            set.add(element)
        } else {
            set.remove(element)
        }
        val builder = StringBuffer()
        // HashSet iteration order is not the order of before, so the rebuilt list may come out
        // reordered, for example "b,a,c".
        for ((index ,value) in set.withIndex()) {
            builder.append(value).append(",")
        }
        // Removes the trailing comma added by the loop; an empty set leaves the builder empty, so
        // "" is returned.
        if (builder.endsWith(",")) {
            builder.deleteCharAt(builder.length - 1)
        }
        Log.d("wenTest", "getNodes before-->" + before + "  after-->" + builder)
        return builder.toString()
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards the whole existing task, so HomeActivity becomes
     * the only screen. NEW_TASK also allows a non-Activity context to start it.
     */
    fun goToHome(context: Context) {
        context.startActivity(Intent(context, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Clears the task in the same way before opening the login screen, so the back button cannot
     * return to screens from the previous session.
     */
    fun goToLogin(context: Context) {
        context.startActivity(Intent(context, LoginHomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Shows a two-item drop-down under titleBar, does nothing when device is null, and dismisses
     * itself before handling any tap.
     */
    fun showBlePop2(titleBar: View?, device: Device?, bleDevice: BleDevice?, context: Context?) {
        if (device == null) return
        // Declared before the listener so the click lambda can capture it; it is only assigned
        // once the window is created below, before any tap can occur.
        var win:CustomPopWindow? = null

        val listener = View.OnClickListener { v ->
            win?.dissmiss()
            when (v!!.id) {
                R.id.llEdit -> {
                    EventBus.getDefault().postSticky(device)
                    startNetEdit(context, device.productId)

                }

                R.id.llVersion -> {
                    // Version update needs both a BleDevice argument and at least one connection
                    // reported by BleManager; otherwise the user gets a toast and no screen opens.
                    if (bleDevice == null || BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
                        ToastUtils.showLong(R.string.please_conenct_first)
                        return@OnClickListener
                    }

                    // Sticky posting keeps the BleDevice in EventBus after delivery, so
                    // PowerUpdateActivity can receive it when it registers after starting.
                    EventBus.getDefault().postSticky(bleDevice)
                    context?.startActivity(
                        Intent(
                            context,
                            PowerUpdateActivity::class.java
                        ).putExtra("isFromNormal", true)
                    )
                }
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.pop_4, null)
        view.findViewById<View?>(R.id.llVersion)?.setOnClickListener(listener)
        view.findViewById<View?>(R.id.llEdit)?.setOnClickListener(listener)

        // The negative y-offset of 10 dp pulls the popup up so that it slightly overlaps the
        // anchor view.
        win = PopupWindowBuilder(context)
            .setView(view)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(titleBar, 0, -ScreenUtils.dp2PxInt(context, 10f))
    }


    /**
     * A switch product with more than one button (by Device.isSwtDevice and getSwtBtnCount) opens
     * the multi-button add screen; every other product opens the single one. Both paths set
     * fromAdd to true and NEW_TASK.
     */
    @JvmStatic
    fun startConfigNet(context: Context, productId: String?) {
        if (Device.isSwtDevice(productId) && Device.getSwtBtnCount(productId) > 1) {
            val intent = Intent(context, AddBrandMoreActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra("fromAdd", true)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, AddBrandActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra("fromAdd", true)
            context.startActivity(intent)
        }
    }

    /**
     * Uses the same multi-button test as startConfigNet, but opens the edit screens. fromAdd is
     * still set to true on both paths, and a null context simply starts nothing.
     */
    @JvmStatic
    fun startNetEdit(context: Context?, productId: String?) {
        if (Device.isSwtDevice(productId) && Device.getSwtBtnCount(productId) > 1) {
            val intent = Intent(context, EditBrandMoreActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra("fromAdd", true)
            context?.startActivity(intent)
        } else {
            val intent = Intent(context, EditBrandActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra("fromAdd", true)
            context?.startActivity(intent)
        }
    }

    /**
     * Exact, case-sensitive match against the listed product ids opens the multi-button editor;
     * every other id opens the basic one. The MeshGroupData travels as the "bledevice" extra, not
     * through EventBus.
     */
    fun startBleEdit(context: Context, meshGroupData: MeshGroupData) {
        if (meshGroupData.productId == "A5C132" ||
            meshGroupData.productId == "A5C133" ||
            meshGroupData.productId == "A7C132" ||
            meshGroupData.productId == "A7C130" ||
            meshGroupData.productId == "ACC132" ||
            meshGroupData.productId == "B1C132" ||
            meshGroupData.productId == "ACC133" ||
            meshGroupData.productId == "B1C133" ||
            meshGroupData.productId == "ACC134" ||
            meshGroupData.productId == "B1C134" ||
            meshGroupData.productId == "B1C135"
        ) {
            val intent = Intent(context, BleEditDeviceMoreActivity::class.java)
            intent.putExtra("bledevice", meshGroupData)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, BleEditDeviceActivity::class.java)
            intent.putExtra("bledevice", meshGroupData)
            context.startActivity(intent)
        }
    }

    /**
     * Posts the device as a sticky event before choosing a screen, so the target Activity can pick
     * it up on start. The device must be non-null.
     */
    fun startGateDevice(context: Context, gateWayDevice: GateWayDevice?) {
        EventBus.getDefault().postSticky(gateWayDevice)
        // The pid is upper-cased and tested by prefix in order, and the first match wins. Example:
        // "b1c133xyz" matches "B1C133" and opens GateSwitch3PlugActivity. A6C133 and AAC131 open
        // nothing, and neither does any pid outside the list, though the sticky event is still
        // posted.
        if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A7C130")) {
            context.startActivity(Intent(context, Gate3SuiyiActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A7C132")) {
            context.startActivity(Intent(context, Gate2SuiyiActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A7C131")) {
            context.startActivity(Intent(context, Gate1SuiyiActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A6C131")) {
            context.startActivity(Intent(context, GateCurtain3SuiyiActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A6C132")) {
            context.startActivity(Intent(context, GateCurtain5SuiyiActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A6C133")) {
            // no page is opened for this product
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A8C131")) {
            context.startActivity(Intent(context, GateBodySceneActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A9C131")) {
            context.startActivity(Intent(context, GateDoorSceneActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("AAC131")) {
            // no page is opened for this product
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A4C138")) {
            context.startActivity(Intent(context, GateTDQPlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A5C131")) {
            context.startActivity(Intent(context, GateSigPlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A5C132")) {
            context.startActivity(Intent(context, GateSigPlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("A5C133")) {
            context.startActivity(Intent(context, GateSigPlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("ACC131")) {
            context.startActivity(Intent(context, GateSwitch1PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("B1C131")) {
            context.startActivity(Intent(context, GateSwitch1PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("ACC132")) {
            context.startActivity(Intent(context, GateSwitch2PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("B1C132")) {
            context.startActivity(Intent(context, GateSwitch2PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("ACC133")) {
            context.startActivity(Intent(context, GateSwitch3PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("B1C133")) {
            context.startActivity(Intent(context, GateSwitch3PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("ACC134")) {
            context.startActivity(Intent(context, GateSwitch4PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("B1C134")) {
            context.startActivity(Intent(context, GateSwitch4PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("B1C135")) {
            context.startActivity(Intent(context, GateSwitch4PlugActivity::class.java))
        } else if (gateWayDevice!!.pid.uppercase(Locale.getDefault()).startsWith("ADC131")) {
            context.startActivity(Intent(context, GateVoiceActivity::class.java))
        }else if(gateWayDevice.pid.uppercase(Locale.getDefault()).startsWith("AEC131")){
            context.startActivity(Intent(context, GateCurtainNormalActivity::class.java))
        }else if (gateWayDevice.pid.uppercase(Locale.getDefault()).startsWith("AEC132")){
            context.startActivity(Intent(context, GateCurtainNormalActivity::class.java))
        } else if(gateWayDevice.pid.uppercase(Locale.getDefault()).startsWith("AFC131")){
            context.startActivity(Intent(context,GateCardPowerActivity::class.java))
        }else if (gateWayDevice.pid.uppercase(Locale.getDefault()).startsWith("B2C131")){
            context.startActivity(Intent(context, GateBPQ001Activity::class.java))
        }
    }

    /**
     * The device is posted sticky first so that whichever detail screen opens can read it. After
     * that, the order of the checks below decides which screen that is.
     */
    fun startDeviceDetail(context: Context, device: Device) {
        EventBus.getDefault().postSticky(device)

        // kqy001 and mtm001 are matched exactly and case-sensitively; SIG and HUM are
        // case-sensitive prefixes; bat is a case-insensitive prefix.
        if (device.productId == "kqy001") {
            val intent = Intent(
                context, DeviceActivity::class.java
            )
            context?.startActivity(intent)
        } else if (device.productId == "mtm001") {
            // For Bluetooth products, when the adapter is off this asks BleManager to enable it
            // and shows a toast, and no screen opens. The user has to tap again once Bluetooth is
            // on.
            if (BleManager.getInstance().isBlueEnable) {
                context?.startActivity(Intent(context, TempActivity::class.java))
            } else {
                BleManager.getInstance().enableBluetooth()
                ToastUtils.showShort(context.getString(R.string.open_ble))
            }
        } else if (device.productId.startsWith("SIG")) {
            if (BleManager.getInstance().isBlueEnable) {
                context?.startActivity(Intent(context, SigPlugActivity::class.java))
            } else {
                BleManager.getInstance().enableBluetooth()
                ToastUtils.showShort(context.getString(R.string.open_ble))
            }
        } else if (device.productId.startsWith("HUM")) {
            if (BleManager.getInstance().isBlueEnable) {
                context?.startActivity(Intent(context, HumActivity::class.java))
            } else {
                BleManager.getInstance().enableBluetooth()
                ToastUtils.showShort(context.getString(R.string.open_ble))
            }
        } else if (device.productId.lowercase(Locale.getDefault())
                .startsWith("bat")
        ) {
            if (BleManager.getInstance().isBlueEnable) {
                context?.startActivity(Intent(context, PowerPlugActivity::class.java))
            } else {
                BleManager.getInstance().enableBluetooth()
                ToastUtils.showShort(context.getString(R.string.open_ble))
            }
        } else if (!device.productId.lowercase(Locale.getDefault())
                .startsWith("swt")
            && !device.productId.lowercase(
                Locale.getDefault()
            ).startsWith("bwt")
        ) {
            // Reached only when the id does not start with swt or bwt, ignoring case. Example:
            // "LUM02" opens LumActivity, "ZWT003A" opens SwitchZWT003PlugActivity, and an
            // unmatched id falls through to PlugNormalActivity.
            if (device.productId.lowercase(Locale.getDefault()).startsWith("lum")) {
                context.startActivity(Intent(context, LumActivity::class.java))
            } else if (device.productId.lowercase(Locale.getDefault()).startsWith("wct00")) {
                context.startActivity(Intent(context, CurtainActivity::class.java))
            } else if (Device.isAirPartner(device.productId)) {
                context.startActivity(Intent(context, XPS004PlugActivity::class.java))
            } else if (device.productId.startsWith("CLK001")) {
                context.startActivity(Intent(context, CLKActivity::class.java))
            } else if (device.productId.lowercase(Locale.getDefault())
                    .startsWith("zwt001")
            ) {
                context.startActivity(Intent(context, SwitchZWT001PlugActivity::class.java))
            } else if (device.productId.lowercase(Locale.getDefault())
                    .startsWith("zwt002")
            ) {
                context.startActivity(Intent(context, SwitchZWT002PlugActivity::class.java))
            } else if (device.productId.lowercase(Locale.getDefault())
                    .startsWith("zwt003")
            ) {
                context.startActivity(Intent(context, SwitchZWT003PlugActivity::class.java))
            } else if (device.productId.lowercase(Locale.getDefault())
                    .startsWith("zwt004")
            ) {
                context.startActivity(Intent(context, SwitchZWT004PlugActivity::class.java))
            } else if (device.productId.startsWith("BWD002")) {
                // BWD002 and BWD003 both open BWD002GatewayActivity; both are case-sensitive
                // prefix checks.
                context.startActivity(Intent(context, BWD002GatewayActivity::class.java))
            } else if (device.productId.startsWith("BWD003")) {
                context.startActivity(Intent(context, BWD002GatewayActivity::class.java))
            } else {
                context?.startActivity(Intent(context, PlugNormalActivity::class.java))
            }
        } else {
            // Any id starting with swt or bwt, ignoring case, such as "SWT002" or "bwt1", opens
            // SwitchPlugActivity.
            context?.startActivity(Intent(context, SwitchPlugActivity::class.java))
        }
    }

    /**
     * Shows the three-action Wi-Fi menu. Every action first posts the device sticky, and a tap on
     * the background area only dismisses the popup.
     */
    fun showWifiPopNew(view: View, device: Device, context: Context) {
        var win :CustomPopWindow? = null
        val listener = View.OnClickListener { v ->
            win?.dissmiss()

            when (v!!.id) {
                R.id.llAddBle -> {
                    EventBus.getDefault().postSticky(device)
                    // Multi-button switches go to a check screen. Other products go straight to
                    // the mesh screen with userId, equipmentId, productId and btn = 1 as extras.
                    if (Device.isSwtDevice(device.productId) && Device.getSwtBtnCount(
                            device.productId
                        ) > 1
                    ) {
                        context.startActivity(
                            Intent(
                                context,
                                PlugSuiCheckActivity::class.java
                            )
                        )
                    } else {
                        val intent = Intent(context, GetSuiActivity::class.java)
                        intent.putExtra("userId", device.userId)
                        intent.putExtra("equipmentId", device.equipmentId)
                        intent.putExtra("productId", device.productId)
                        intent.putExtra("btn", 1)
                        context.startActivity(intent)
                    }
                }

                R.id.llBleRelay -> {
                    EventBus.getDefault().postSticky(device)
                    if (Device.isSwtDevice(device.productId) && Device.getSwtBtnCount(
                            device.productId
                        ) > 1
                    ) {
                        context.startActivity(
                            Intent(
                                context,
                                PlugSuiRelateCheckActivity::class.java
                            )
                        )
                    } else {
                        val intent = Intent(context, GetJoinActivity::class.java)
                        intent.putExtra("userId", device.userId)
                        intent.putExtra("equipmentId", device.equipmentId)
                        intent.putExtra("productId", device.productId)
                        intent.putExtra("btn", 1)
                        context.startActivity(intent)
                    }
                }

                R.id.llEdit -> {
                    EventBus.getDefault().postSticky(device)
                    startNetEdit(context,device.productId)
                }
            }
        }

        val popView = LayoutInflater.from(context).inflate(R.layout.pop_wifi_new, null)
        popView.findViewById<View?>(R.id.llAddBle)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.llBleRelay)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.llEdit)?.setOnClickListener(listener)
        // Tapping the background only dismisses the popup. The optional lookups leave any id
        // missing from the layout without a handler, and no crash follows.
        popView.findViewById<View?>(R.id.rlBgPop)?.setOnClickListener {
            win?.dissmiss()
        }

            // The assignment comes after the listener is built; the captured variable is filled in
            // before any click can reach it.
            win = PopupWindowBuilder(context)
            .setView(popView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(view, 0, -ScreenUtils.dp2PxInt(context, 10f))
    }

    /**
     * Older variant of the Wi-Fi menu with no multi-button branch: add and relay always go to the
     * single-button mesh screens with btn = 1. It adds a version entry.
     */
    fun showWifiPop(view: View, device: Device, context: Context) {
        var win : CustomPopWindow? = null
        val listener = View.OnClickListener { v ->
            win?.dissmiss()
            when (v!!.id) {
                R.id.llAddBle -> {
                    EventBus.getDefault().postSticky(device)
                    val intent = Intent(context, GetSuiActivity::class.java)
                    intent.putExtra("userId", device.userId)
                    intent.putExtra("equipmentId", device.equipmentId)
                    intent.putExtra("productId", device.productId)
                    intent.putExtra("btn", 1)
                    context.startActivity(intent)
                }

                R.id.llBleRelay -> {
                    EventBus.getDefault().postSticky(device)
                    val intent = Intent(context, GetJoinActivity::class.java)
                    intent.putExtra("userId", device.userId)
                    intent.putExtra("equipmentId", device.equipmentId)
                    intent.putExtra("productId", device.productId)
                    intent.putExtra("btn", 1)
                    context.startActivity(intent)
                }

                R.id.llEdit -> {
                    EventBus.getDefault().postSticky(device)
                    startNetEdit(context, device.productId)
                }

                // The version action posts no sticky event; the update screen gets only
                // equipmentId and productId as extras.
                R.id.llVersion -> {
                    val intent = Intent(context, PlugUpdateNewActivity::class.java)
                    intent.putExtra("equipmentId", device.equipmentId)
                    intent.putExtra("productId", device.productId)
                    context.startActivity(intent)
                }
            }
        }

        val popView = LayoutInflater.from(context).inflate(R.layout.pop_1, null)
        popView.findViewById<View?>(R.id.llAddBle)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.llBleRelay)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.llVersion)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.llEdit)?.setOnClickListener(listener)
        popView.findViewById<View?>(R.id.rlBgPop)?.setOnClickListener {
            win?.dissmiss()
        }

            win = PopupWindowBuilder(context)
            .setView(popView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(view, 0, -ScreenUtils.dp2PxInt(context, 10f))
    }

    /**
     * Creates and shows the window before building the listener, so the listener captures an
     * already-shown window. This menu posts no sticky device itself, except for the GateSetAddress
     * event in the single-element relay path.
     */
    fun showGateDevicePop(titleBar: View?, device: GateWayDevice?, context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_9, null)

        var win = PopupWindowBuilder(context)
            .setView(view)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(titleBar, 0, -ScreenUtils.dp2PxInt(context, 10f))

        val listener = View.OnClickListener { v ->
            win?.apply {
                dissmiss()
            }

            when (v!!.id) {
                R.id.llEdit -> {
                    // A multi-element device opens the multi-button editor, except pid B2C131,
                    // which always uses the single editor. The device must be non-null for this
                    // action.
                    if (device!!.getElementCount() > 1 && device.pid != "B2C131") {
                        context?.startActivity(
                            Intent(
                                context,
                                GateDeviceEditMoreBtnActivity::class.java
                            )
                        )
                    } else {
                        context?.startActivity(Intent(context, GateDeviceEditActivity::class.java))
                    }

                }

                R.id.llBleRelay -> {
                    if (device != null) {
                        // Several elements lead to a check screen. A single element sends its
                        // unicast ahead as a sticky GateSetAddress and then opens the
                        // relate-setting screen.
                        if (device.getElementCount() > 1) {
                            context.startActivity(
                                Intent(
                                    context,
                                    GateSuiCheckActivity::class.java
                                )
                            )
                        } else {
                            EventBus.getDefault().postSticky(GateSetAddress(device.unicast))
                            context.startActivity(
                                Intent(
                                    context,
                                    GateSuiRelateSetActivity::class.java
                                )
                            )
                        }
                    }
                }
            }
        }


        // Non-null lookups: pop_9 must contain both ids, or setting the listener throws.
        view.findViewById<View>(R.id.llEdit).setOnClickListener(listener)
        view.findViewById<View>(R.id.llBleRelay).setOnClickListener(listener)
    }

    /**
     * Each action runs only when device is non-null and passes equipmentId and productId as
     * extras; none of the actions post a sticky event.
     */
    fun showCurtainPop(titleBar: View?, device: Device?, context: Context?) {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_8, null)

        val win = PopupWindowBuilder(context)
            .setView(view)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
            .showAsDropDown(titleBar, 0, -ScreenUtils.dp2PxInt(context, 10f))

        // The window is already shown here, so the listener can dismiss it directly.
        val listener = View.OnClickListener { v ->
            win?.apply {
                dissmiss()
            }

            when (v!!.id) {
                R.id.llAddBle -> {
                    if (device != null) {
                        context?.startActivity(Intent(context, CurtainSuiActivity::class.java).also {
                            it.putExtra("equipmentId", device?.equipmentId)
                            it.putExtra("productId", device?.productId)
                        })
                    }
                }

                R.id.llVersion -> {
                    if (device != null) {
                        val intent = Intent(context, PlugUpdateNewActivity::class.java)
                        intent.putExtra("equipmentId", device?.equipmentId)
                        intent.putExtra("productId", device?.productId)
                        context?.startActivity(intent)
                    }
                }

                R.id.llEdit -> {
                    if (device != null) {
                        startNetEdit(context, device?.productId)
                    }
                }
            }
        }

        // pop_8 must contain all three ids, since these lookups are not null-safe.
        view.findViewById<View>(R.id.llVersion).setOnClickListener(listener)
        view.findViewById<View>(R.id.llEdit).setOnClickListener(listener)
        view.findViewById<View>(R.id.llAddBle).setOnClickListener(listener)
    }


    /**
     * Stores one app-wide boolean under "isBleAllOn"; getBleOnOff reads it back.
     */
    fun saveBleOnOff(context: Context, isOn: Boolean) {
        SpUtils.putBoolean(context, "isBleAllOn", isOn)
    }

    /**
     * Reads false when nothing has been saved yet.
     */
    fun getBleOnOff(context: Context): Boolean {
        return SpUtils.getBoolean(context, "isBleAllOn", false)
    }


    /**
     * The caller's id is used directly as the preference key, so each id keeps its own AcSend
     * JSON.
     */
    fun getOldIrStatus(context: Context, infraredBinId: String?): AcSend {

        var str = SpUtils.getString(context, infraredBinId, "")
        // A missing or empty entry gives a fresh AcSend() instead of null, so callers always
        // receive an object.
        if (TextUtils.isEmpty(str)) return AcSend()

        val send = Gson().fromJson<AcSend>(str, AcSend::class.java)
        Log.d("wenTest", "saveOldIrStatus get: " + send.request)
        return send
    }

    /**
     * Serialises the whole AcSend under the same key that getOldIrStatus reads, replacing any
     * earlier entry for that id.
     */
    fun saveOldIrStatus(context: Context, infraredBinId: String?, acSend: AcSend) {

        Log.d("wenTest", "saveOldIrStatus save: " + acSend.request)

        SpUtils.putString(
            context,
            infraredBinId, Gson().toJson(acSend)
        )
    }

    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks only the GPS provider, so location turned on with only the network provider still
        // returns false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Puts the text on the clipboard as plain text, shows a success or failure toast, and returns
     * whether the clipboard service was available.
     */
    fun copyTextToClipboard(context: Context, text: String): Boolean {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip: ClipData = ClipData.newPlainText("com.telink.bluetooth.light", text)
        // The success toast is shown before setPrimaryClip runs. The result reflects only whether
        // the service exists, not whether the copy itself succeeded.
        return if (clipboard != null) {
            ToastUtils.showShort(R.string.copy_success)
            clipboard.setPrimaryClip(clip)
            true
        } else {
            ToastUtils.showShort(R.string.copy_failed)
            false
        }
    }




}
