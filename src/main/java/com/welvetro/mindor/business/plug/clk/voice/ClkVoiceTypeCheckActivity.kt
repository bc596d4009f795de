/*
 * Loads a list of device types from the server, shows them in a three-column grid where exactly
 * one can be checked, and binds the chosen type to a voice device. The voice device, the owning
 * Device and a list of already bound voice devices all arrive as sticky EventBus events, which are
 * delivered when the activity registers in onCreate. On save, the voice device is looked up in (or
 * appended to) that list and given the checked type's name and id. It is then stamped with the
 * owner's ids and posted as JSON. A 200 reply re-posts it as a sticky event and closes the screen.
 */
package com.welvetro.mindor.business.plug.clk.voice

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
import com.welvetro.mindor.business.plug.clk.adapter.ClkVoiceTypeAdapter
import com.welvetro.mindor.business.plug.clk.bean.ClkVoiceTypeLocalList
import com.welvetro.mindor.business.plug.clk.bean.ClkVoiceTypeWrapper
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ClkVoiceTypeCheckActivity : TitleBarActivity() {

    /**
     * Shared with the adapter, so changes here only appear after notifyDataSetChanged; each
     * entry's isCheck flag carries the selection.
     */
    private val types = mutableListOf<ClkVoiceTypeWrapper.DataDTO>()
    /**
     * Copy of the sticky local list; save looks the current device up here and appends it when it
     * is absent.
     */
    private val beForList = mutableListOf<VoiceDeviceWrapper.ClkVoiceDevice>()

    private var locals: ClkVoiceTypeLocalList? = null
    private var device: VoiceDeviceWrapper.ClkVoiceDevice? = null
    /**
     * The entry that gets sent; once set it is not cleared, so a second save keeps the earlier
     * value unless an equal entry is found again.
     */
    var lastVoice: VoiceDeviceWrapper.ClkVoiceDevice? = null
    private var myDevice: Device? = null

    private lateinit var gateVoiceTypeAdapter: ClkVoiceTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clk_voice_device_type)
        // Registering delivers any stored sticky events to the getDevice overloads before loadData
        // runs, so device is already known when types are preselected.
        EventBus.getDefault().register(this)
        setTitle("设备类型")

        gateVoiceTypeAdapter = ClkVoiceTypeAdapter(types)
        findViewById<RecyclerView>(R.id.rvType).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvType).adapter = gateVoiceTypeAdapter
        // Clears every flag before setting the tapped one, keeping at most one type checked.
        gateVoiceTypeAdapter.setOnItemClickListener { v, position ->
            types.forEach { tt -> tt.isCheck = false }
            types[position].isCheck = true
            gateVoiceTypeAdapter.notifyDataSetChanged()
        }

        loadData()
        findViewById<Button>(R.id.tvSave).setOnClickListener {
            loadingAniDialog()
            // No break, so with several equal entries (compared with equals) the last one wins.
            for (d in beForList) {
                if (d == device) {
                    lastVoice = d
                }
            }
            if (lastVoice == null) {
                lastVoice = device
                lastVoice?.let { beForList.add(it) }
            }
            // The first checked type is copied; if none is checked, lastVoice keeps its previous
            // typeName and typeId.
            for (t in types) {
                if (t.isCheck) {
                    lastVoice?.typeName = t.typeName
                    lastVoice?.typeId = t.id
                    break
                }
            }

            postData()
        }
    }

    private fun postData() {
        // Both ids stay null when no sticky Device event was received.
        lastVoice?.let {
            it.productPId = myDevice?.productId
            it.equipmentPId = myDevice?.equipmentId
        }

        OkGo.post<String>("https://api.vendor.example/api/ai/voice/device/bind")
            .upJson(Gson().toJson(lastVoice))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        dismissAniDialog()
                        val wrapper =
                            Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        // The updated device is posted sticky so a screen that subscribes later
                        // still receives it.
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
        OkGo.get<String>("https://api.vendor.example/api/ai/voice/device/type/list").execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    dismissAniDialog()
                    val gson = Gson()
                    val wrapper = gson.fromJson(response?.body(), ClkVoiceTypeWrapper::class.java)
                    if (wrapper.code != 200) {
                        ToastUtils.showShort(wrapper.message)
                    } else {
                        types.clear()
                        types.addAll(wrapper.data)
                        // Example: types [A, B, C] with device typeName "B" checks B; with "Z"
                        // nothing matches and A is checked.
                        if(types.size > 0) {
                            // Preselect the current device's type, otherwise the first one
                            var found = false
                            for (tt in types) {
                                // TextUtils.equals is null-safe, so a null typeName matches only a
                                // null device typeName.
                                if (TextUtils.equals(tt.typeName, device?.typeName)) {
                                    tt.isCheck = true
                                    found = true
                                    break
                                }
                            }

                            if (!found) {
                                types[0].isCheck = true
                            }
                        }

                        gateVoiceTypeAdapter.notifyDataSetChanged()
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
     * The three overloads share a name; EventBus routes each event by its parameter type.
     */
    @Subscribe(sticky = true)
    fun getDevice(device: Device) {
        myDevice = device
    }

    @Subscribe(sticky = true)
    fun getDevice(device: VoiceDeviceWrapper.ClkVoiceDevice) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun getDevice(locals: ClkVoiceTypeLocalList) {
        this.locals = locals
        // Replaces rather than merges, so only the latest sticky list is searched on save.
        beForList.clear()
        locals.myLists?.let {
            beForList.addAll(it)
        }
    }

}
