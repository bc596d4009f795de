/*
 * Shows one row per switch button of a device and opens GetSuiActivity for the button tapped. The
 * Device arrives as a sticky EventBus event. Registering in onCreate delivers that event before
 * the null check, so the list is built only when such an event was posted. Button names come from
 * the device's comma-separated butNames. They are replaced with defaults when their count doesn't
 * fit the product's button count.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugBtnCheckAdapter
import com.welvetro.mindor.entity.Device
import com.telink.ble.mesh.activity.GetSuiActivity
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugSuiCheckActivity : TitleBarActivity() {


    /**
     * Row labels handed to the adapter. They are filled once in onCreate and left empty for
     * products whose button count is not 2, 3 or 4.
     */
    private val strs: MutableList<String> = ArrayList<String>()
    private var plugBtnCheckAdapter: PlugBtnCheckAdapter? = null
    private var device: Device? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        // Must come before the null check below, because EventBus hands any stored sticky Device
        // to device() during this call.
        EventBus.getDefault().register(this)
        title = getString(R.string.add_ble_btn)

        if (device != null) {
            // Fall back to default button names when none are stored or the count doesn't match
            if (Device.getSwtBtnCount(device!!.productId) == 2) {
                if (TextUtils.isEmpty(device!!.butNames)) {
                    device!!.butNames = "开关1,开关2"
                }
                var lista = device!!.butNames.split(",").toTypedArray()
                // For example, butNames "A,B,C" on a two-button product splits into 3 entries, so
                // the defaults are written back to the device and split again, giving exactly two
                // labels.
                if (lista.size != 2) {
                    device!!.butNames = "开关1,开关2"
                    lista = device!!.butNames.split(",").toTypedArray()
                }
                strs.add(lista[0])
                strs.add(lista[1])
            } else if (Device.getSwtBtnCount(device?.productId) == 3) {
                if (TextUtils.isEmpty(device!!.butNames)) {
                    device!!.butNames = "开关1,开关2,开关3"
                }
                var lista = device!!.butNames.split(",").toTypedArray()
                if (lista.size != 3) {
                    device!!.butNames = "开关1,开关2,开关3"
                    lista = device!!.butNames.split(",").toTypedArray()
                }
                strs.add(lista[0])
                strs.add(lista[1])
                strs.add(lista[2])
            } else if (Device.getSwtBtnCount(device?.productId) == 4) {
                if (TextUtils.isEmpty(device!!.butNames)) {
                    device!!.butNames = "开关1,开关2,开关3,开关4"
                }
                var lista = device!!.butNames.split(",").toTypedArray()
                if (lista.size != 4) {
                    device!!.butNames = "开关1,开关2,开关3,开关4"
                    lista = device!!.butNames.split(",").toTypedArray()
                }
                strs.add(lista[0])
                strs.add(lista[1])
                strs.add(lista[2])
                strs.add(lista[3])
            }

            // The adapter keeps the same list, so the row order matches the button order in
            // butNames.
            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            findViewById<RecyclerView>(R.id.rvBtnList).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvBtnList).adapter = plugBtnCheckAdapter
            plugBtnCheckAdapter?.setOnItemClickListener { view, position ->
                val intent = Intent(this, GetSuiActivity::class.java)
                intent.putExtra("userId", device!!.userId)
                intent.putExtra("equipmentId", device!!.getEquipmentId())
                intent.putExtra("productId", device!!.getProductId())
                // Rows are 0-based and buttons are 1-based, so tapping the first row sends btn 1.
                intent.putExtra("btn", position + 1)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so a Device posted before this activity started still reaches it. A later post
     * replaces the field but doesn't rebuild the list.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }


}
