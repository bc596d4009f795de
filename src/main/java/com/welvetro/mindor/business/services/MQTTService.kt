/*
 * Runs as a bound Android service that owns the app's MQTT connection through the shared AndMqtt
 * singleton and connects it to EventBus in both directions. onCreate registers for bus events and
 * then connects. Once connected, each device in the devices list is subscribed on its
 * /productId/equipmentId/D1/ topic, and ListDevice events replace that list. Every incoming
 * payload goes through dealMsg, which takes the first text pattern that matches, builds an entity
 * tagged with the product and equipment ids cut from the topic, and posts it, often as a sticky
 * event. Outgoing work arrives as MqttBean events and is either subscribed or published at QoS 0.
 */
package com.welvetro.mindor.business.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.welvetro.mindor.App
import com.welvetro.mindor.business.plug.xps004.XPSIrEnd
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddBrandInfo
import com.welvetro.mindor.entity.AirCleanBean
import com.welvetro.mindor.entity.BeepInfo
import com.welvetro.mindor.entity.CLKSwitch
import com.welvetro.mindor.entity.ChargeInfo
import com.welvetro.mindor.entity.CurtainAction
import com.welvetro.mindor.entity.CurtainInfo
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateNetInfo
import com.welvetro.mindor.entity.GateNetWorkBean
import com.welvetro.mindor.entity.GateResetStatus
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.LearnIrData
import com.welvetro.mindor.entity.ListDevice
import com.welvetro.mindor.entity.LumData
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.MqttMsg
import com.welvetro.mindor.entity.PlugHardInfo
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.PlugUpdateStep
import com.welvetro.mindor.entity.ProtectRec
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Switch1Info
import com.welvetro.mindor.entity.Switch2Info
import com.welvetro.mindor.entity.Switch3Info
import com.welvetro.mindor.entity.Switch4Info
import com.welvetro.mindor.entity.SwitchModeInfo
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.Vcode
import com.welvetro.mindor.entity.XPSResData
import com.rairmmd.andmqtt.AndMqtt
import com.rairmmd.andmqtt.MqttConnect
import com.rairmmd.andmqtt.MqttPublish
import com.rairmmd.andmqtt.MqttSubscribe
import java.util.Locale
import org.eclipse.paho.android.service.MqttTraceHandler
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The connection lives in the AndMqtt singleton rather than in this object, so state such as
 * isConnect is shared with any other code that uses that singleton.
 */
class MQTTService : Service() {
    /**
     * Log tag used by every Log.d call in this service.
     */
    val TAG: String = "MQTTTest"
    /**
     * Read only in the fallback branch of dealMsg: when true, the cached mqttMsg is dropped so
     * that the next message builds a fresh one. The stopService handler assigns false.
     */
    private var isStop = false
    /**
     * One cached MqttMsg, created by the first air-quality or fallback message and then mutated by
     * later ones. Sticky posts therefore hand out the same instance each time, carrying fields
     * from earlier messages that were not overwritten.
     */
    private var mqttMsg: MqttMsg? = null
    /**
     * Devices whose D1 topics are subscribed on every connect and reconnect; getListDevice fills
     * it and leaves out BLEGWD entries.
     */
    private val devices = mutableListOf<Device>()

    private val myBinder = MyBinder()

    /**
     * Lets a bound client reach the running service instance directly instead of going through
     * EventBus.
     */
    inner class MyBinder : Binder() {
        val service: MQTTService get() = this@MQTTService
    }

    override fun onBind(intent: Intent?): IBinder {
        return myBinder
    }

    /**
     * Registers with EventBus before connecting, so that ListDevice and MqttBean events posted
     * from this point on reach the subscriber methods below.
     */
    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "onCreate: ")
        // These handlers are not sticky, so events posted before this registration are not
        // delivered to them.
        EventBus.getDefault().register(this)

        initMqtt()
    }


    /**
     * Starts the shared MQTT connection unless it is already up. All failures are caught and
     * logged, so the service keeps running without a connection and later publish or subscribe
     * calls return early.
     */
    private fun initMqtt() {
        try {
            // The AndMqtt singleton can outlive this service. When it is already connected, a
            // recreated service skips a second init and connect.
            if (AndMqtt.getInstance().isConnect) {
                Log.d(TAG, "initMqtt: mqtt已初始化完成")
                return
            }

            AndMqtt.getInstance().init(applicationContext)


            // The client id appends the current time in milliseconds, so each connect uses a new
            // id. The server comes from the mqtt.server system property with a default on port
            // 1883. The keep-alive is 15 seconds. autoReconnect lets the client restore a dropped
            // link on its own. cleanSession means the broker keeps no subscriptions across
            // connections, which is why connectComplete subscribes again.
            AndMqtt.getInstance()
                .connect(
                    MqttConnect().setClientId("android${System.currentTimeMillis()}")
                        .setServer(System.getProperty("mqtt.server", "tcp://203.0.113.10")).setPort(1883)
                        .setUserName("android${UserZone.getUserId(this)}").setUserPassword("YOUR_MQTT_PASSWORD")
                        .setKeepAlive(15)
                        .setAutoReconnect(true).setCleanSession(true)
                        .setTraceCallback(object : MqttTraceHandler {
                            // Paho trace output at debug, error and exception level is only sent
                            // to logcat.
                            override fun traceDebug(tag: String, message: String) {
                                Log.d(TAG, "traceDebug: $message")
                            }

                            override fun traceError(tag: String, message: String) {
                                Log.d(TAG, "traceError: $message")
                            }

                            override fun traceException(
                                tag: String,
                                message: String,
                                e: Exception
                            ) {
                                Log.d(TAG, "traceException: $message")
                            }

                        }).setMessageListener(object : MqttCallbackExtended {
                            // Left empty because autoReconnect restores the link, and
                            // connectComplete then runs again with reconnect set to true.
                            override fun connectionLost(cause: Throwable) {
                            }

                            // Runs after both the first connect and every automatic reconnect.
                            // With a clean session all earlier subscriptions are gone, so each
                            // known device's D1 topic is subscribed again. Example: productId ABC
                            // and equipmentId 123 give /ABC/123/D1/.
                            override fun connectComplete(reconnect: Boolean, serverURI: String) {
                                devices.forEach {
                                    val topic = String.format("/%s/%s/D1/", it.productId, it.equipmentId)
                                    subscribe(topic)
                                }
                            }

                            // Every message on every subscribed topic is handed to dealMsg on the
                            // client's callback thread.
                            override fun messageArrived(
                                topic: String,
                                msg: MqttMessage
                            ) = dealMsg(topic, msg) // 收到消息
                            override fun deliveryComplete(token: IMqttDeliveryToken) {}
                        }, object : IMqttActionListener {
                            // Only logs and records the time of a successful initial connect; the
                            // subscriptions come from connectComplete.
                            override fun onSuccess(asyncActionToken: IMqttToken) {
                                Log.d(
                                    TAG,
                                    "(MainActivity.java:51)-onSuccess:->连接成功"
                                )
                                writeLog("${TimeUtils.getNowString()}" + "连接成功" + "\n\n")
                            }

                            // A failed connect is only logged; no retry is scheduled here.
                            override fun onFailure(
                                asyncActionToken: IMqttToken?,
                                exception: Throwable?
                            ) {
                                Log.d(
                                    TAG,
                                    "(MainActivity.java:51)-onSuccess:->连接失败${exception}"
                                )
                            }

                        })


                )
        } catch (e: Exception) {
            // Exceptions thrown while building or starting the connection end up here and are only
            // logged.
            Log.d(TAG, "initMqtt: $e")
        }
    }

    /**
     * Routes a payload by substring tests. The first matching branch builds its entity and
     * returns, so the order of the checks decides which type a payload becomes. Topics look like
     * /product/equipment/D1/: splitting "/ABC/123/D1/" on "/" gives ["", "ABC", "123", "D1", ""],
     * so index 1 is the product id and index 2 is the equipment id. Any parse error, such as a
     * short topic, a missing ":" part or a non-numeric field, is caught at the end, and the
     * message is dropped after logging.
     */
    private fun dealMsg(
        topic: String,
        msg: MqttMessage
    ) {
        try {
            // Decodes the raw payload bytes with the platform default charset before any of the
            // text matching below.
            var message = String(msg.payload)
            Log.d(TAG, "$topic" + "msg-->" + message)

            /// 判断固件更新
            if (message.contains("ready to upgrade") || message.contains("upgrade failed!") || message.contains("upgrade finish")) {
                // Firmware upgrade progress is checked first, so an upgrade text wins over every
                // other pattern. The whole message goes into PlugUpdateStep, and the ids come from
                // the topic.
                val topics = topic.split("/")
                val deviceId = topics[2]
                val model = topics[1]
                val upStep = PlugUpdateStep(message)
                upStep.productId = model
                upStep.equipmentId = deviceId
                EventBus.getDefault().post(upStep)
            } else {
                message.contains("GET_Heartbeat")
                // Every message that is not an upgrade notice is logged with its topic before
                // dispatch.
                writeLog(TimeUtils.getNowString() + "收到-->" + "红外主题$topic" + "---消息$message" + "\n\n")

                /// XPS004 数据判断
                if (message.contains("temperature") && message.contains("wind_speed")) {
                    // A payload that holds both temperature and wind_speed is parsed as a whole
                    // JSON XPSResData and posted as a normal, non-sticky event.
                    val topics = topic.split("/")
                    val data = Gson().fromJson(message, XPSResData::class.java)
                    data.productId = topics[1]
                    data.equipmentId = topics[2]
                    EventBus.getDefault().post(data)
                    return
                }

                /// XPS004 ir learn
                if (message.contains("Match succeeded") || message.contains("Matching failed") || message.contains(
                        "Matching pattern"
                    )
                ) {
                    val topics = topic.split("/")
                    // The match-result text is passed through unchanged in matchString, so
                    // receivers compare against the raw device string.
                    val end = XPSIrEnd()
                    end.productId = topics[1]
                    end.equipmentId = topics[2]
                    end.matchString = message
                    EventBus.getDefault().post(end)
                    return
                }

                /// 窗帘相关
                if (message.contains("montor:open")) {
                    // Curtain motor reports are mapped to the action names open, close and stop.
                    // Because these checks come early, "montor:close" never reaches the generic
                    // "close" test in the fallback branch.
                    val curtain = CurtainAction()
                    val topics = topic.split("/")
                    curtain.action = "open"
                    curtain.productId = topics[1]
                    curtain.equipmentId = topics[2]
                    EventBus.getDefault().post(curtain)
                    return
                } else if (message.contains("montor:close")) {
                    val curtain = CurtainAction()
                    val topics = topic.split("/")
                    curtain.action = "close"
                    curtain.productId = topics[1]
                    curtain.equipmentId = topics[2]
                    EventBus.getDefault().post(curtain)
                    return
                } else if (message.contains("montor:brake")) {
                    val curtain = CurtainAction()
                    val topics = topic.split("/")
                    curtain.action = "stop"
                    curtain.productId = topics[1]
                    curtain.equipmentId = topics[2]
                    EventBus.getDefault().post(curtain)
                    return
                } else if (message.contains("wposition:")) {
                    // A position report is posted sticky, so a curtain screen opened later still
                    // gets the last known position.
                    val curtainInfo = CurtainInfo()
                    val topics = topic.split("/")
                    // Takes the text between the first and second colon. Example: "wposition:35"
                    // gives "35". It stays a String here.
                    curtainInfo.position = message.split(":")[1]
                    curtainInfo.productId = topics[1]
                    curtainInfo.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(curtainInfo)
                    return
                }

                /// 九路自定义开关返回
                if (message.contains("LI+SW=")) {
                    // Example: "LI+SW=3" gives SWITCH = 3. A non-numeric value throws, and the
                    // message is dropped by the outer catch.
                    val topics = topic.split("/")
                    val clk = CLKSwitch()
                    clk.SWITCH = message.split("=")[1].toInt()
                    clk.productId = topics[1]
                    clk.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(clk)
                    return
                } else if (message.contains("SWITCH") && message.contains("{") && message.contains(
                        "}"
                    )
                ) {
                    // Needs SWITCH plus both braces, so JSON payloads are parsed as PlugInfoNew. A
                    // plain "SWITCH+Station=..." line has no braces and falls through to the
                    // comma-list parser further down.
                    val topics = topic.split("/")
                    val plugInfo = Gson().fromJson(message, PlugInfoNew::class.java)
                    plugInfo.productId = topics[1]
                    plugInfo.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(plugInfo)
                    return
                } else if (message.contains("T_data") && message.contains("p_data")) {
                    // Protection records need both T_data and p_data keys. They are checked before
                    // the broader eventType test so that a JSON holding all three is still parsed
                    // as ProtectRec.
                    val topics = topic.split("/")
                    val protectData = Gson().fromJson(message, ProtectRec::class.java)
                    protectData.productId = topics[1]
                    protectData.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(protectData)
                    return
                } else if (message.contains("eventType")) {
                    // Any remaining payload that mentions eventType is taken as PlugInfo JSON.
                    // This runs before the gateway and fallback checks.
                    val topics = topic.split("/")
                    val plugInfo = Gson().fromJson(message, PlugInfo::class.java)
                    plugInfo.productId = topics[1]
                    plugInfo.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(plugInfo)
                    return
                }

                /// 网关消息
                if (message.contains("gate_reset:ok")) {
                    // Gateway reset confirmations carry only the equipment id; no product id is
                    // set.
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    val gateReset = GateResetStatus()
                    gateReset.equipmentId = equipmentId
                    EventBus.getDefault().post(gateReset)
                    return
                } else if (message.contains("24 00 91 88 ")) {
                    // After the fixed prefix is removed, the first 17 characters are read as six
                    // space-separated hex byte pairs.
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    message = message.replace("24 00 91 88 ", "")
                    // A remainder of 16 characters or fewer is ignored, yet the branch still
                    // returns, so such a message is never tried against the later patterns.
                    if (message.length > 16) {
                        val gateWayDevice = GateNetWorkBean()
                        gateWayDevice.mac = message.substring(0, 17)
                        // Example: mac "11 22 33 44 55 66" loses its spaces, becomes bytes 11..66,
                        // is reversed to "665544332211", and the first six hex characters give pid
                        // "665544".
                        val macHex = ConvertUtils.hexString2Bytes(gateWayDevice.mac.replace(" ", ""))
                        val macHexRev = ConvertUtils.bytes2HexString(macHex.reversedArray())
                        gateWayDevice.pid = macHexRev.substring(0, 6).toUpperCase(Locale.getDefault())
                        gateWayDevice.gateway = equipmentId
                        Log.d("gateTest", "gateWayDevice: $gateWayDevice")
                        EventBus.getDefault().post(gateWayDevice)
                    }
                    return
                } else if (message.contains("91 8B")) { /// 获取配置信息成功
                    // The gateway status checks run in this order and the first hit wins, so a
                    // payload that contains several of these byte sequences is reported as the
                    // earliest one.
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    val gateTip = GateNetInfo()
                    gateTip.step = GateNetInfo.STEP_GET_INFO
                    gateTip.tip = "获取配置信息成功..."
                    gateTip.equipmentId = equipmentId
                    gateTip.recMsg = message
                    EventBus.getDefault().post(gateTip)
                    return
                } else if (message.contains("91 89 01")) { /// 配网成功
                    // Each gateway step is sent as a GateNetInfo with a step constant and the raw
                    // payload in recMsg, so receivers can tell the stages of network setup apart.
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    val gateTip = GateNetInfo()
                    gateTip.step = GateNetInfo.STEP_SET_GATE_INFO
                    gateTip.tip = "配网成功..."
                    gateTip.equipmentId = equipmentId
                    gateTip.recMsg = message
                    EventBus.getDefault().post(gateTip)
                    return
                } else if (message.contains("91 81") && message.contains("82 04")) { /// 网关开关状态
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    // Spaces are removed before the suffix tests. A payload ending in 820401 or in
                    // 820400010A gives status 1, and any other ending gives 0.
                    val status =
                        if (message.replace(" ", "").endsWith("820401")) 1 else if (message.replace(" ", "")
                                .endsWith("820400010A")
                        ) 1 else 0
                    val gateSwitch = GateSwitchStatus()
                    gateSwitch.gateWay = equipmentId
                    // The unicast address is the five characters after the first "91 81 ", for
                    // example "12 34" from "91 81 12 34 ...". If the separator is missing,
                    // indexing [1] throws and the message is dropped.
                    gateSwitch.unicast = message.split("91 81 ")[1].substring(0, 5)
                    gateSwitch.isOn = status
                    println("收到 msg -->$message isOn-->${gateSwitch.isOn} status-->$gateSwitch")
                    EventBus.getDefault().postSticky(gateSwitch)
                    // The same state is also stored through UserZone, so it is kept beyond the
                    // sticky event for this gateway and unicast pair.
                    UserZone.updateGateState(
                        gateSwitch.isOn,
                        gateSwitch.unicast,
                        gateSwitch.gateWay
                    )
                    return
                } else if (message.contains("91 82 00")) { /// 设置AppKey成功
                    val topics = topic.split("/")
                    val equipmentId = topics[2]
                    val gateTip = GateNetInfo()
                    gateTip.step = GateNetInfo.STEP_SET_APP_KEY
                    gateTip.tip = "设置AppKey成功..."
                    gateTip.equipmentId = equipmentId
                    gateTip.recMsg = message
                    EventBus.getDefault().post(gateTip)
                    return
                } else if (message.contains("80 1F") && message.replace(" ", "").endsWith("0010")) {
                    EventBus.getDefault().post(GateSet())
                    return
                }

                /// 空气清新器消息
                if (message.contains("HCHO") && message.contains("PM2_5")) {
                    // An air-cleaner JSON needs both HCHO and PM2_5. It is decoded and copied into
                    // the shared mqttMsg rather than into a new object.
                    val topics = topic.split("/")
                    val model = topics[1]
                    val deviceId = topics[2]
                    if (!message.isEmpty() && !topic.isEmpty() && !deviceId.isEmpty()) {
                        // The cached MqttMsg keeps the topic and id it was first built with. Later
                        // messages only update the fields set below, and its productId and
                        // equipmentId are overwritten on each pass.
                        if (mqttMsg == null) {
                            mqttMsg =
                                MqttMsg(topic, message, deviceId)
                        }
                        val sensorInfo = Gson().fromJson(message, AirCleanBean::class.java)
                        mqttMsg?.apply {
                            productId = model
                            equipmentId = deviceId
                            Pm25_Data = sensorInfo.PM2_5
                            // HCHO and TVOC arrive scaled by 100 and are divided by 100 as Float.
                            // Example: HCHO 25 becomes 0.25.
                            HCHO_Data = sensorInfo.HCHO / 100.toFloat()
                            TVOC_Data = sensorInfo.TVOC / 100.toFloat()
                            Temperature = sensorInfo.TEMP
                            CO2_Data = sensorInfo.CO2
                            Humidity = sensorInfo.RH
                            ModeState = sensorInfo.LightMode
                            light = sensorInfo.brightness
                            ScreenStatus = sensorInfo.ScreenStatus
                        }
                        /**发送空气质量消息 */
                        EventBus.getDefault().postSticky(mqttMsg)
                    }
                    return
                }

                // The "=" value is split on commas, and positions 1 to 4 go to switch1 to switch4,
                // with position 5 as mode. Example: "SWITCH+Station=1,0,1" sets switch1 = 1,
                // switch2 = 0, switch3 = 1. A list longer than five sets nothing but is still
                // posted.
                if (message.contains("SWITCH+Station=")) {
                    val topics = topic.split("/")
                    val messages = message.split("=")[1].split(",")
                    val swtPlugStatus = SwtPlugStatus()
                    swtPlugStatus.productId = topics[1]
                    swtPlugStatus.equipmentId = topics[2]
                    // An empty value splits to [""], which falls into case 1 and throws on toInt,
                    // so the message is dropped.
                    when (messages.size) {
                        1 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                        }
                        2 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()

                        }
                        3 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                        }
                        4 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                        }
                        5 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                            swtPlugStatus.mode = messages[4].toInt()
                        }
                    }
                    // Sticky, so switch screens opened later receive the last reported relay
                    // states.
                    EventBus.getDefault().postSticky(swtPlugStatus)
                    return
                } else if (message.startsWith("APP+SW=")) {
                    val topics = topic.split("/")
                    val messages = message.split("=")[1].split(",")
                    val swtPlugStatus = SwtPlugStatus()
                    swtPlugStatus.productId = topics[1]
                    swtPlugStatus.equipmentId = topics[2]
                    when (messages.size) {
                        1 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                        }
                        2 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()

                        }
                        3 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                        }
                        4 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                        }
                        5 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                            swtPlugStatus.mode = messages[4].toInt()
                        }
                    }
                    EventBus.getDefault().postSticky(swtPlugStatus)
                    return
                } else if (message.startsWith("TIME+SW=")) {
                    val topics = topic.split("/")
                    val messages = message.split("=")[1].split(",")
                    val swtPlugStatus = SwtPlugStatus()
                    swtPlugStatus.productId = topics[1]
                    swtPlugStatus.equipmentId = topics[2]
                    when (messages.size) {
                        1 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                        }
                        2 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()

                        }
                        3 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                        }
                        4 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                        }
                        5 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                            swtPlugStatus.mode = messages[4].toInt()
                        }
                    }
                    EventBus.getDefault().postSticky(swtPlugStatus)
                    return
                } else if (message.startsWith("BUTTON+SW=")) {
                    val topics = topic.split("/")
                    val messages = message.split("=")[1].split(",")
                    val swtPlugStatus = SwtPlugStatus()
                    swtPlugStatus.productId = topics[1]
                    swtPlugStatus.equipmentId = topics[2]
                    when (messages.size) {
                        1 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                        }
                        2 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()

                        }
                        3 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                        }
                        4 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                        }
                        5 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                            swtPlugStatus.mode = messages[4].toInt()
                        }
                    }
                    EventBus.getDefault().postSticky(swtPlugStatus)
                    return
                } else if (message.startsWith("DELAY+SW=")) {
                    val topics = topic.split("/")
                    val messages = message.split("=")[1].split(",")
                    val swtPlugStatus = SwtPlugStatus()
                    swtPlugStatus.productId = topics[1]
                    swtPlugStatus.equipmentId = topics[2]
                    when (messages.size) {
                        1 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                        }
                        2 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()

                        }
                        3 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                        }
                        4 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                        }
                        5 -> {
                            swtPlugStatus.switch1 = messages[0].toInt()
                            swtPlugStatus.switch2 = messages[1].toInt()
                            swtPlugStatus.switch3 = messages[2].toInt()
                            swtPlugStatus.switch4 = messages[3].toInt()
                            swtPlugStatus.mode = messages[4].toInt()
                        }
                    }
                    EventBus.getDefault().postSticky(swtPlugStatus)
                    return
                } else if (message.contains("LEDSET+Station=")) {
                    val topics = topic.split("/")
                    val lumData = LumData()
                    lumData.productId = topics[1]
                    lumData.equipmentId = topics[2]
                    // Exactly three values are needed, for SEWEN, LIANGDU and LAMPMODE. Any other
                    // count posts nothing, yet the branch still returns.
                    val result = message.replace("LEDSET+Station=", "").split(",")
                    if (result.size == 3) {
                        lumData.SEWEN = result[0].toInt()
                        lumData.LIANGDU = result[1].toInt()
                        lumData.LAMPMODE = result[2].toInt()
                        // -1 marks that this report carried no on/off value, which tells it apart
                        // from the four-value KEYSET form.
                        lumData.onOff = -1
                        EventBus.getDefault().post(lumData)
                    }
                    return
                } else if (message.contains("KEYSET+Station=")) {
                    val topics = topic.split("/")
                    val lumData = LumData()
                    lumData.productId = topics[1]
                    lumData.equipmentId = topics[2]
                    val result = message.replace("KEYSET+Station=", "").split(",")
                    // KEYSET needs exactly four values, the fourth being the on/off state.
                    // Example: "KEYSET+Station=3,80,1,0" gives onOff = 0.
                    if (result.size == 4) {
                        lumData.SEWEN = result[0].toInt()
                        lumData.LIANGDU = result[1].toInt()
                        lumData.LAMPMODE = result[2].toInt()
                        lumData.onOff = result[3].toInt()
                        EventBus.getDefault().post(lumData)
                    }
                    return
                } else if (message.contains("vcode")) {
                    // Example: "vcode:1234" gives "1234". No device ids are attached, and a
                    // payload without a colon throws.
                    val result = message.split(":")
                    EventBus.getDefault().post(Vcode(result[1]))
                    return
                } else if (message.contains("lcode")) {
                    // Learned IR data is the text between the first and second colon, posted
                    // without device ids.
                    val result = message.split(":")
                    EventBus.getDefault().post(LearnIrData(result[1]))
                    return
                } else if (message.contains("Firmware_version_query")) {
                    // A firmware version reply is parsed as a whole JSON PlugHardInfo.
                    val topics = topic.split("/")
                    val info = Gson().fromJson(message, PlugHardInfo::class.java)
                    info.productId = topics[1]
                    info.equipmentId = topics[2]
                    EventBus.getDefault().post(info)
                    return
                } else if (message.contains("+BEEP")) {
                    // A beep setting is posted sticky with no device ids, so the most recent one
                    // from any device replaces the last.
                    val result = message.split(":")
                    EventBus.getDefault().postSticky(BeepInfo(result[1]))
                    return
                } else if (message.contains("+charge")) {
                    // The charge state is kept as the raw text after the first colon.
                    val result = message.split(":")
                    val topics = topic.split("/")
                    val chargeInfo = ChargeInfo()
                    chargeInfo.productId = topics[1]
                    chargeInfo.equipmentId = topics[2]
                    chargeInfo.chargeState = result[1]
                    EventBus.getDefault().postSticky(chargeInfo)
                    return
                } else if (message.contains("scene_setting")) {
                    // A scene-setting JSON is posted sticky as AddBrandInfo with the ids from the
                    // topic.
                    val topics = topic.split("/")
                    val info = Gson().fromJson(message, AddBrandInfo::class.java)
                    info.productId = topics[1]
                    info.equipmentId = topics[2]
                    EventBus.getDefault().postSticky(info)
                    return
                } else if (message.contains("WY+APP=on-line")) {
                    val topics = topic.split("/")
                    val model = topics[1]
                    val deviceId = topics[2]
                    // A device that announces it is online gets an answer on its own C1 topic.
                    // Example: /ABC/123/D1/ is answered on /ABC/123/C1/ with "WY+APP=YES".
                    val sub = String.format("/%s/%s/C1/", model, deviceId)
                    publish("WY+APP=YES", sub)
                    return
                } else {
                    // Anything not matched above is handled here against the shared mqttMsg cache.
                    if (isStop) {
                        mqttMsg = null
                    }
                    // Any remaining payload that contains "close" posts a new MqttMsg(true)
                    // instead of updating the cache.
                    if (message.contains("close")) {
                        EventBus.getDefault().postSticky(MqttMsg(true))
                    } else {
                        // The product segment of the topic serves as the id when the cache is
                        // first created here. The emptiness checks skip blank messages and topics.
                        val model = topic.split("/")[1]
                        if (!message.isEmpty() && !topic.isEmpty() && !model.isEmpty()) {
                            if (mqttMsg == null) {
                                mqttMsg =
                                    MqttMsg(topic, message, model)
                            }
                            // The cache always takes the latest message and topic, even when none
                            // of the patterns below match.
                            mqttMsg?.message = message
                            mqttMsg?.topic = topic
                            // startsWith is used, so "+SW:1" sets plug "1" and relay_state 1,
                            // while "+3.1SW:..." does not match here.
                            if (message.startsWith("+SW")) {
                                val status = message.split(":")
                                mqttMsg?.plug = status[1]
                                println("+SW" + mqttMsg?.plug)
                                val info = PlugInfo()
                                val topics = topic.split("/")
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.relay_state = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+mode")) {
                                val status = message.split(":")
                                val info = SwitchModeInfo()
                                val topics = topic.split("/")
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+3.1SW")) {
                                val status = message.split(":")
                                val info = Switch1Info()
                                val topics = topic.split("/")
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+3.2SW")) {
                                val status = message.split(":")
                                val topics = topic.split("/")
                                val info = Switch2Info()
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+3.3SW")) {
                                val status = message.split(":")
                                val topics = topic.split("/")
                                val info = Switch3Info()
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+4.1SW")) {
                                val status = message.split(":")
                                val info = Switch1Info()
                                val topics = topic.split("/")
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+4.2SW")) {
                                val status = message.split(":")
                                val topics = topic.split("/")
                                val info = Switch2Info()
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+4.3SW")) {
                                val status = message.split(":")
                                val topics = topic.split("/")
                                val info = Switch3Info()
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (message.contains("+4.4SW")) {
                                val status = message.split(":")
                                val topics = topic.split("/")
                                val info = Switch4Info()
                                info.productId = topics[1]
                                info.equipmentId = topics[2]
                                info.status = status[1].toInt()
                                EventBus.getDefault().postSticky(info)
                                return
                            } else if (topic.contains("ALARM_Station")) {
                                // Expects three "|" groups of "time,flag". Example:
                                // "07:00,1|08:00,0|09:00,1" sets clock 2 to "08:00" and off. This
                                // branch does not return, so the sensor checks and the post below
                                // still run.
                                val msgs = message.split("|")
                                mqttMsg?.setClock1(msgs[0].split(",")[0])
                                mqttMsg?.setClock2(msgs[1].split(",")[0])
                                mqttMsg?.setClock3(msgs[2].split(",")[0])
                                mqttMsg?.setClock1On("1" == msgs[0].split(",")[1])
                                mqttMsg?.setClock2On("1" == msgs[1].split(",")[1])
                                mqttMsg?.setClock3On("1" == msgs[2].split(",")[1])
                            }
                            // Each key/value line like "Pm25_Data:35" replaces one reading in the
                            // cache. All later independent if blocks are still tested, so a
                            // payload can update several fields.
                            if (message.contains("Pm25_Data")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.Pm25_Data = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("CO2_Data")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.CO2_Data = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("HCHO_Data")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.HCHO_Data = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("TVOC_Data")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.TVOC_Data = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("Temperature")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.Temperature = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("Humidity")) {
                                if (mqttMsg != null) {
                                    mqttMsg?.Humidity = message.split(":")[1].toFloat()
                                }
                            }
                            if (message.contains("ModeState")) {
                                if (mqttMsg != null) {
                                    // Expects "ModeState:2;light:5", giving ModeState 2 and light
                                    // 5. A payload without the ";" part throws.
                                    mqttMsg?.ModeState = message.split(";")[0].split(":")[1].toInt()
                                    mqttMsg?.light = message.split(";")[1].split(":")[1].toInt()
                                    println("light what" + mqttMsg?.light + " " + mqttMsg?.ModeState)
                                }
                            }
                            if (mqttMsg != null) {
                                // The cache is posted only once it holds a non-zero PM2.5 reading,
                                // so fallback updates stay silent until such a reading has
                                // arrived.
                                if (mqttMsg?.Pm25_Data != 0F) {
                                    /**发送空气质量消息 */
                                    EventBus.getDefault().postSticky(mqttMsg)
                                    println("发送设备消息$mqttMsg")
                                }
                            }
                        }
                    }
                }
            }


        } catch (e: Exception) {
            // Catches JSON, index and number errors from every branch, so one bad payload never
            // ends the callback.
            Log.d(TAG, "dealMsg: error$e")
        }
    }

    /**
     * Sends at QoS 0 with no queue. When the client is not connected the message is dropped after
     * a log line and the caller is not told.
     */
    private fun publish(message:String, topic: String) {
        if (!AndMqtt.getInstance().isConnect) {
            Log.d(TAG, "publish: 失败未连接 $message topic $topic")
            return
        }
        AndMqtt.getInstance()
            .publish(
                MqttPublish().setMsg(message)
                    .setQos(0)
                    .setTopic(topic),object:IMqttActionListener{
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    Log.d(
                        TAG,
                        "${topic}发布成功${message}" + asyncActionToken.isComplete
                    )
                    writeLog(
                        TimeUtils.getNowString() + "发送成功-->" + "红外主题$topic" + "---消息$message" + "\n\n"
                    )
                }

                override fun onFailure(
                    asyncActionToken: IMqttToken?,
                    exception: Throwable?
                ) {}

            })

    }

    /**
     * Subscribes at QoS 0 only while connected. After a successful subscribe the topic is recorded
     * through App.addTopic; a failure is only logged.
     */
    private fun subscribe(topic: String) {
        if (!AndMqtt.getInstance().isConnect) {
            Log.d(TAG, "订阅失败未连接成功")
            return
        }
        AndMqtt.getInstance()
            .subscribe(MqttSubscribe().setTopic(topic)
                .setQos(0),object :IMqttActionListener{
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        App.getInstance().addTopic(topic)
                        Log.d(TAG, "onSuccess:->订阅成功" + topic)
                    }

                    override fun onFailure(
                        asyncActionToken: IMqttToken?,
                        exception: Throwable?
                    ) {
                        Log.d(TAG, "onFailure:->订阅失败")

                    }

                })


    }

    /**
     * Runs on the main thread for each MqttBean. register means subscribe, isUnregister means do
     * nothing, and everything else is published as message on topic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishMsg(mqtt: MqttBean) {
        if (mqtt.register) {
            // The topic is lowercased with the default locale and subscribed only when it contains
            // one of the four listed model strings. Any other registration request is ignored.
            if (mqtt.topic.toLowerCase(Locale.getDefault()).contains("gwd001") ||
                mqtt.topic.toLowerCase(Locale.getDefault()).contains("bwd001") ||
                mqtt.topic.toLowerCase(Locale.getDefault()).contains("bwd002") ||
                mqtt.topic.toLowerCase(Locale.getDefault()).contains("bwd003")) {
                subscribe(mqtt.topic)
            }
        } else if (mqtt.isUnregister) {
        } else {
            val message = mqtt.message
            val topic = mqtt.topic
            publish(message, topic)
        }
    }

    /**
     * Stops receiving bus events. The shared MQTT connection and its callbacks are left as they
     * are.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives StopService events and clears isStop, which controls whether the fallback branch
     * rebuilds mqttMsg.
     */
    @Subscribe
    fun stopService(stopService: StopService) {
        isStop = false
    }

    /**
     * Replaces the device list on the main thread, leaving out productId BLEGWD. When already
     * connected, each D1 topic is subscribed at once; otherwise connectComplete subscribes them
     * after the connection comes up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getListDevice(listDevices: ListDevice) {
        Log.d(TAG, "getListDevice: mqtt")
        // The list is cleared but the topics of removed devices stay subscribed. Devices still in
        // the list are subscribed again.
        devices.clear()
        listDevices.devices.forEach { device ->
            if (device.productId != "BLEGWD") {
                devices.add(device)
            }
        }
        if (AndMqtt.getInstance().isConnect) {
            devices.forEach {
                val topic = String.format("/%s/%s/D1/", it.productId, it.equipmentId)
                subscribe(topic)
            }
        }
    }

    /**
     * Collects timestamped text from the connect, receive and publish-success paths.
     */
    private fun writeLog(log: String) {
    }

    /**
     * Registered for UserInfo events; the handler takes no action.
     */
    @Subscribe
    fun loginSuccess(userInfo: UserInfo) {
    }


}
