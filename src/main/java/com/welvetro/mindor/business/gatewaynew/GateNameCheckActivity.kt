/*
 * Lets the user pick one gateway device type name from a server list and returns it to the caller
 * as an activity result. start opens the screen with the current name, and a sticky GateWayDevice
 * event supplies the product id for the list request. loadData fills allNames, pre-selects one
 * entry and splits the list into two three-column grids. Both grids hold the same objects as
 * allNames, so a check flag set through either adapter is seen by postData. Saving returns the
 * checked entry's type name and both group unicast values.
 */
package com.welvetro.mindor.business.gatewaynew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateNameCheckAdapter
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.GateWayNameWrapper
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateNameCheckActivity : TitleBarActivity() {

    private var btnName: String? = null

    private lateinit var nameAdapter1: GateNameCheckAdapter

    private lateinit var nameAdapter2: GateNameCheckAdapter

    /**
     * Shares its element objects with names1 and names2, so clearing flags here clears them in
     * both grids.
     */
    private val allNames = arrayListOf<GateWayNameWrapper.GateWayName>()

    private val names1 = arrayListOf<GateWayNameWrapper.GateWayName>()

    private val names2 = arrayListOf<GateWayNameWrapper.GateWayName>()

    private var gateWayDevice: GateWayDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_dev_type)
        EventBus.getDefault().register(this)
        setTitle("设备名称")
        btnName = intent.getStringExtra("btnName")

        nameAdapter1 = GateNameCheckAdapter(names1)
        findViewById<RecyclerView>(R.id.rvHotName).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvHotName).adapter = nameAdapter1
        // Clears every flag before checking the tapped item, so one name stays checked. Both
        // adapters refresh because the previously checked item may sit in the other grid.
        nameAdapter1.setOnItemClickListener { _, position ->
            allNames.forEach {
                it.isCheck = false
            }
            names1[position].isCheck = true
            nameAdapter1.notifyDataSetChanged()
            nameAdapter2.notifyDataSetChanged()
        }

        nameAdapter2 = GateNameCheckAdapter(names2)
        findViewById<RecyclerView>(R.id.rvName).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvName).adapter = nameAdapter2
        nameAdapter2.setOnItemClickListener { _, position ->
            allNames.forEach {
                it.isCheck = false
            }
            names2[position].isCheck = true
            nameAdapter1.notifyDataSetChanged()
            nameAdapter2.notifyDataSetChanged()
        }


        // Runs after register, so a sticky GateWayDevice posted earlier has already set
        // gateWayDevice and its pid goes into the request.
        loadData()

        findViewById<Button>(R.id.tvSave).setOnClickListener {
            postData()
        }

    }

    private fun postData() {
        // Each checked entry sets the result and calls finish. If nothing is checked, the save
        // button returns nothing and the screen stays open.
        allNames.forEach {
            if (it.isCheck) {
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra("btnName", it.typeName)
                        .putExtra("typeGroupUnicast", it.typeGroupUnicast)
                        .putExtra("parentGroupUnicast", it.parentGroupUnicast)
                )
                finish()
            }
        }
    }

    private fun loadData() {
        loadingAniDialog()
        OkGo.get<GateWayNameWrapper>("https://prod.vendor.example/api/vendor/gw/voice/getTypeList")
            .params("productId", gateWayDevice?.pid)
            .execute(object : JsonCallback<GateWayNameWrapper>() {
                override fun onSuccess(response: Response<GateWayNameWrapper>?) {
                    try {
                        dismissAniDialog()
                        val wrapper = response?.body()
                        // A response without code 200 shows the server message as a toast and
                        // leaves both grids unchanged.
                        if (wrapper != null && wrapper.code == 200) {
                            allNames.clear()
                            allNames.addAll(wrapper.data)

                            // Checks the entry whose typeName equals the incoming btnName. With
                            // btnName "B" and names [A, B, C], B is checked; with no match, A, the
                            // first entry, is checked instead.
                            if (allNames.size > 0) {
                                var isSelected = false
                                for (name in allNames) {
                                    if (TextUtils.equals(name.typeName, btnName)) {
                                        name.isCheck = true
                                        isSelected = true
                                        break
                                    }
                                }
                                if (!isSelected) {
                                    allNames[0].isCheck = true
                                }
                            }

                            names1.clear()
                            names2.clear()

                            try {
                                // The first three names go to the top grid and the rest to the
                                // bottom grid. With fewer than three names, all of them go to the
                                // top grid and the bottom grid stays empty.
                                names1.addAll(allNames.subList(0, minOf(3, allNames.size)))
                                names2.addAll(allNames.subList(minOf(3, allNames.size), allNames.size))
                            } catch (e: Exception) {
                            }

                            nameAdapter1.notifyDataSetChanged()
                            nameAdapter2.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort(wrapper?.message)
                        }

                    } catch (e: Exception) {
                    }
                }

                // Dismisses the loading dialog on failure as well; the grids keep whatever they
                // showed before.
                override fun onError(response: Response<GateWayNameWrapper>?) {
                    super.onError(response)
                    dismissAniDialog()
                }
            })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * The caller receives the choice in onActivityResult under reqCode, in the extras btnName,
         * typeGroupUnicast and parentGroupUnicast.
         */
        fun start(context: Activity, btnName: String, reqCode: Int) {
            var intent = Intent(context, GateNameCheckActivity::class.java)
            intent.putExtra("btnName", btnName)
            context.startActivityForResult(intent, reqCode)
        }
    }

    @Subscribe(sticky = true)
    public fun getDevice(device: GateWayDevice) {
        this.gateWayDevice = device
    }
}
