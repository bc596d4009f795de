/*
 * Lets the user choose a voice device type from a grid loaded from the server, then posts the
 * chosen type for one voice entry back to the server. Sticky EventBus events supply three things:
 * the gateway device, the entry being edited, and the list of existing entries. loadData fills
 * `types` and pre-checks one item. Save picks the entry to change, copies in the checked type and
 * the gateway fields, and sends it through postData. A 200 reply reposts the entry as a sticky
 * event and closes the screen.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateVoiceTypeAdapter
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.VoiceDeviceTypeWrapper
import com.welvetro.mindor.entity.VoiceTypeEntity
import com.welvetro.mindor.entity.VoiceTypeLocalList
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VoiceTypeCheckActivity : TitleBarActivity() {

    /**
     * Entry being edited. Its typeName decides the initial check in loadData, and it becomes
     * lastVoice on save when beForList holds no equal entry.
     */
    private var device: VoiceTypeEntity? = null
    private var locals: VoiceTypeLocalList? = null
    /**
     * Grid data. After a non-empty load exactly one item is checked, and the click handler keeps
     * it that way.
     */
    private val types: MutableList<VoiceDeviceTypeWrapper.VoiceType> = mutableListOf()
    private lateinit var gateVoiceTypeAdapter: GateVoiceTypeAdapter
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Copy of locals.myLists. Save searches it for an entry equal to `device`.
     */
    private val beForList: MutableList<VoiceTypeEntity> = mutableListOf()
    /**
     * The entry that postData sends and that the success callback reposts.
     */
    var lastVoice: VoiceTypeEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_device_type)
        // Registering delivers any stored sticky events to the getDevice overloads, so the fields
        // can be filled before loadData runs.
        EventBus.getDefault().register(this)
        setTitle("设备类型")
        gateVoiceTypeAdapter = GateVoiceTypeAdapter(types)
        findViewById<RecyclerView>(R.id.rvType).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvType).adapter = gateVoiceTypeAdapter
        // Single choice: every item is unchecked, the tapped one is checked, and the whole grid is
        // redrawn.
        gateVoiceTypeAdapter.setOnItemClickListener { view, position ->
            for (voice in types) {
                voice.isCheck = false
            }
            types[position].isCheck = true
            gateVoiceTypeAdapter.notifyDataSetChanged()
        }
        loadData()
        findViewById<Button>(R.id.tvSave).setOnClickListener {
            loadingAniDialog()
            // Prefers the matching instance from beForList. Otherwise `device` itself is used and
            // appended to beForList.
            for (voiceTypeEntity in beForList) {
                if (voiceTypeEntity == device) {
                    lastVoice = voiceTypeEntity
                }
            }
            if (lastVoice == null) {
                lastVoice = device
                if (device != null) {
                    beForList.add(device!!)
                }
            }
            // Copies only the first checked type. If none is checked, lastVoice keeps its current
            // typeName and typeId.
            for (voice in types) {
                if (voice.isCheck) {
                    lastVoice?.typeName = voice.typeName
                    lastVoice?.typeId = voice.id
                    break
                }
            }
            postData()
        }
    }

    private fun postData() {
        if (lastVoice != null) {
            // These stay null when no GateWayDevice event was delivered.
            lastVoice?.unicast = gateWayDevice?.unicast
            lastVoice?.gateway = gateWayDevice?.gateway
        }
        // Gson turns a null lastVoice into the JSON text "null".
        OkGo.post<String>("https://api.vendor.example/api/voice/gw/operateGatewayDeviceVoice")
            .upJson(Gson().toJson(lastVoice))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        dismissAniDialog()
                        val wrapper = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        // Only code 200 counts as success. The updated entry is posted sticky so
                        // later subscribers receive it after this screen finishes.
                        if (wrapper.code == 200) {
                            EventBus.getDefault().postSticky(lastVoice)
                            finish()
                        } else {
                            ToastUtils.showShort(wrapper.message)
                        }
                    } catch (e: Exception) {

                    }
                }
            })
    }

    private fun loadData() {
        loadingAniDialog()
        OkGo.get<String>("https://api.vendor.example/api/voice/gw/getVoiceTypes")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        dismissAniDialog()
                        val wrapper =
                            Gson().fromJson(
                                response?.body(),
                                VoiceDeviceTypeWrapper::class.java
                            )
                        // Example: with types [A, B, C] and device.typeName equal to B's, B is
                        // checked. With no match, A is checked. TextUtils.equals treats two nulls
                        // as equal, so a null device name matches a type whose name is also null.
                        if (wrapper.code != null && wrapper.code == 200) {
                            types.clear()
                            types.addAll(wrapper.data)
                            if (types.size > 0) {
                                var isFind = false
                                for (voice in types) {
                                    if (TextUtils.equals(voice.typeName,device?.typeName)) {
                                        voice.isCheck = true
                                        isFind = true
                                        break
                                    }
                                }
                                if (!isFind) {
                                    types[0].isCheck = true
                                }
                            }
                            gateVoiceTypeAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort(wrapper.message)
                        }
                    } catch (e: Exception) {

                    }
                }
            })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The three getDevice overloads differ only by parameter type, and EventBus routes each event
     * by its class.
     */
    @Subscribe(sticky = true)
    fun getDevice(device: GateWayDevice) {
        gateWayDevice = device
    }

    @Subscribe(sticky = true)
    fun getDevice(device: VoiceTypeEntity) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun getDevice(locals: VoiceTypeLocalList) {
        // Replaces the list wholesale. A null myLists leaves beForList empty.
        this.locals = locals
        beForList.clear()
        if (locals.myLists != null) {
            beForList.addAll(locals.myLists)
        }

    }

}
