/*
 * Shows one infrared remote, identified by a ModesBean that arrives as a sticky EventBus event.
 * Its deviceId decides between IrNewAirFragment and IrNewCommonFragment. On every resume, a server
 * lookup keyed by the user id refreshes the rooms string and the bean that matches this
 * infraredBinId. The right title button passes rooms and the current bean fields to
 * AddBrandRcActivity. When that screen returns result 1002 for request 10086, this screen closes
 * too.
 */
package com.welvetro.mindor.business.irnew

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.rcui.AddBrandRcActivity
import com.example.rcui.ClodAirBean
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrNewActivity : BaseActivity() {
    private var titleBar: CommonTitleBar? = null

    /**
     * Null until getMode delivers it; later replaced by the matching entry in each getAllRooms
     * response.
     */
    private var mModesBean: ClodAirBean.DataBean.ModesBean? = null

    private var url = "https://prod.vendor.example/api/irc/hac/findModeByUserId"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_new)
        // Registering before mModesBean is read matters: EventBus delivers pending sticky events
        // during register, so getMode and getRooms fill their fields before the title and fragment
        // choice below.
        EventBus.getDefault().register(this)

        titleBar = findViewById(R.id.title_bar)
        titleBar?.centerTextView?.text = mModesBean?.entity?.nick
        titleBar?.leftImageButton?.setOnClickListener {
            System.out.println("leftTextView finish ")
            finish()
        }
        titleBar?.rightImageButton?.visibility = View.VISIBLE
        titleBar?.rightImageButton?.setOnClickListener {
            startEdit()
        }
        // Fragments are added only on first creation, since after recreation the fragment manager
        // restores the existing one. deviceId "1" picks IrNewAirFragment; any other value, or a
        // null bean (null.equals gives false), picks IrNewCommonFragment. Both branches require
        // infraredBinId to be non-null.
        if (savedInstanceState == null && mModesBean?.entity?.deviceId.equals("1")) {
            supportFragmentManager.beginTransaction().add(R.id.fgContent, IrNewAirFragment.newInstance(mModesBean?.entity?.infraredBinId!!)).commitAllowingStateLoss()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fgContent, IrNewCommonFragment.newInstance(mModesBean?.entity?.infraredBinId!!)).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the edit screen also refreshes the title and
        // rooms.
        getAllRooms()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private var rooms = ""

    private fun getAllRooms() {
        OkGo.get<String>(url)
                .params("userId", UserZone.getUserId(this))
                .params("rooms", "")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val result = response?.body()
                            val bean = Gson().fromJson(result, ClodAirBean::class.java)
                            // rooms is taken before the modes are scanned. Matching is by
                            // infraredBinId, and the last match wins. With no match the old bean
                            // and title stay. Any exception while parsing or reading fields ends
                            // in the empty catch, leaving later fields unchanged.
                            this@IrNewActivity.rooms = bean.data.rooms
                            bean?.data?.modes?.let {
                                it.forEach {
                                    if (mModesBean?.entity?.infraredBinId == it.entity.infraredBinId) {
                                        mModesBean = it
                                        titleBar?.centerTextView?.text = mModesBean?.entity?.nick
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }

                })
    }

    private fun startEdit() {
        val intent = Intent(this, AddBrandRcActivity::class.java)
        // All values are read at click time, so they reflect the most recent server refresh if one
        // has arrived; a null bean sends null extras.
        intent.putExtra("rooms", rooms)
        intent.putExtra("brandId", mModesBean?.entity?.brandId)
        intent.putExtra("productId", mModesBean?.entity?.productId)
        intent.putExtra("equipmentId", mModesBean?.entity?.equipmentId)
        intent.putExtra("modeId", mModesBean?.entity?.modeId)
        intent.putExtra("nick", mModesBean?.entity?.nick)
        intent.putExtra("rcRoom", mModesBean?.entity?.rcRoom)
        intent.putExtra("infraredBinId", mModesBean?.entity?.infraredBinId)
        intent.putExtra("kfid", mModesBean?.entity?.kfid)
        intent.putExtra("deviceId", mModesBean?.entity?.deviceId)
        intent.putExtra("modeHead", mModesBean?.entity?.modeHead)
        intent.putExtra("rcOperateCode", mModesBean?.entity?.rcOperateCode)
        intent.putExtra("userId", mModesBean?.entity?.userId)
        intent.putExtra("isEditView", true)
        startActivityForResult(intent, 10086)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code combined with result 1002 closes the screen; any other result
        // leaves it open.
        if (requestCode == 10086 && resultCode == 1002) {
            finish()
        }
    }

    /**
     * Sticky handlers get the last posted event when the activity registers, as well as later
     * posts. With no threadMode they run on the posting thread.
     */
    @Subscribe(sticky = true)
    fun getRooms(bean: ClodAirBean.DataBean) {
        this.rooms = bean.rooms
    }

    @Subscribe(sticky = true)
    fun getMode(bean: ClodAirBean.DataBean.ModesBean?) {
        mModesBean = bean
    }
}
