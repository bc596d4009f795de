/*
 * Loads the remote-control models for one brand and device type from the server and shows them in
 * a pull-to-refresh list with a search box. allModels keeps the last successful result, and
 * shownModels is the adapter's list, refilled from allModels or from the search matches. On a tap
 * it posts a sticky IrDevice built from the tapped model and the sticky Device, plus the full
 * model list, then opens a screen chosen by deviceId. The tap needs the Device event to have
 * arrived first, because its productId and equipmentId are read with !!. An IrAddEnd event closes
 * the screen.
 */
package com.welvetro.mindor.business.irold

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrModelAdapter
import com.welvetro.mindor.business.ir.IrViewModel
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrDataList
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrModelWrapper
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_ir_brand.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrOldModelActivity : TitleBarActivity() {
    private lateinit var adapter: IrModelAdapter
    /**
     * Full result of the last successful fetch; search always filters from it, and a click posts
     * it whole inside IrDataList.
     */
    private val allModels= mutableListOf<IrModelWrapper.IrModel>()
    /**
     * This is the list the adapter shows. It holds every model, or only the search matches, so
     * click indexes point into it and not into allModels.
     */
    private val shownModels= mutableListOf<IrModelWrapper.IrModel>()
    /**
     * Scratch list of search matches, cleared and rebuilt on every text change.
     */
    private val searchs= mutableListOf<IrModelWrapper.IrModel>()
    /**
     * deviceId and brandId start at 1 but are overwritten in onCreate by intent extras that
     * default to 0.
     */
    private var deviceId=1
    private var brandId=1
    private  var device:Device?=null
    private var brandName=""
    private lateinit var videModel: IrViewModel
    /**
     * Queried with the deviceId and brandId params in refreshData.
     */
    private  var url="https://api.vendor.example/api/irc/remote/getSubBrandTypeList"
    private fun refreshData() {
        // Asks the refresh view to finish after 5000 ms, so the spinner stops even if onSuccess
        // never runs; a success calls finishRefresh() sooner.
        sm_ir_brand.finishRefresh(5000)
        OkGo.get<IrModelWrapper>(url)
            .params("deviceId", deviceId) // 设备类型
            .params("brandId", brandId) //品牌ID
            .execute(object : JsonCallback<IrModelWrapper>() {
                override fun onSuccess(response: Response<IrModelWrapper>?) {
                    if (response != null) {
                        val body = response.body()
                        body?.let {
                            // Only code 200 replaces the lists; any other code or a null body
                            // keeps the old lists and just ends the refresh.
                            if (body.code == 200) {
                                allModels.clear()
                                allModels.addAll(body.data)
                                // Refilling from allModels drops any active search filter, even if
                                // the search box still holds text.
                                shownModels.clear()
                                shownModels.addAll(allModels)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    sm_ir_brand.finishRefresh()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_brand)
        EventBus.getDefault().register(this)
        videModel= ViewModelProviders.of(this).get(IrViewModel::class.java)
        // brandName is a required extra; !! throws if it is missing.
        brandName=intent.getStringExtra("brandName")!!
        brandId=intent.getIntExtra("brandId",0)
        deviceId=intent.getIntExtra("deviceId",0)
        title=getString(R.string.select_model)

        isBackEnable=false
        // The adapter holds shownModels itself, so every update here is done by changing that list
        // and calling notifyDataSetChanged.
        adapter = IrModelAdapter(shownModels)
        rv_ir_brand.layoutManager = LinearLayoutManager(this)
        // Tapping the search area swaps in the edit text and hides the centre title.
        rlSearch.setOnClickListener {
            et_brand.visibility = View.VISIBLE
            rlSearch.visibility = View.GONE
            titleBar.centerTextView.visibility=View.GONE
        }
        titleBar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                // While searching, back leaves search mode and restores the full list instead of
                // closing the screen.
                if (et_brand.visibility == View.VISIBLE) {
                    rlSearch.visibility = View.VISIBLE
                    et_brand.visibility = View.GONE
                    shownModels.clear()
                    shownModels.addAll(allModels)
                    adapter.setSearchText("")
                    adapter.notifyDataSetChanged()
                    hideInput()
                } else {
                    finish()
                }
            }
        }
        rv_ir_brand.adapter = adapter
        adapter.setOnItemClickListener { view, nowIndex ->
            val irModel=shownModels[nowIndex]
            val ir= IrDevice().apply {
                brandId=irModel.brandId
                rcType=irModel.deviceId
                kfid=irModel.kfid
                productId=device!!.productId
                rcName=irModel.subBrandName
                rcRoom=device?.equipmentRoom
                equipmentId=device!!.equipmentId
                // this.nowIndex is the IrDevice field; the bare name on the right is the click
                // lambda's parameter.
                this.nowIndex=nowIndex
            }
            Log.d("testIr", "onCreate: $ir")
            // Both events are sticky, so the next screen receives them even though it registers
            // after they are posted.
            EventBus.getDefault().postSticky(ir)
            EventBus.getDefault().postSticky(IrDataList(allModels))
            // The route is chosen by the intent's deviceId: for example, 7 opens OldTvActivity, 5
            // opens OldCommonActivity, and 4 or the default 0 only shows a toast.
            when (deviceId.toString()) {
                "1" -> openActivity(OldTempActivity::class.java)
                "2" -> openActivity(OldTvActivity::class.java)
                "3" -> openActivity(OldTvActivity::class.java)
                "7" -> openActivity(OldTvActivity::class.java)
                "11","10","5" -> openActivity(OldCommonActivity::class.java)
                else -> ToastUtils.showLong("暂不支持该设备")
            }
        }
        sm_ir_brand.setEnableLoadMore(false)
        sm_ir_brand.setOnRefreshListener {
            refreshData()
        }
        // Triggers the refresh listener, so the first load runs through refreshData.
        sm_ir_brand.autoRefresh()
        et_brand.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-empty text filters the list, and empty text restores every model and clears
                // the highlight.
                if (!TextUtils.isEmpty(s)) {
                    searchText(s.toString())
                } else {
                    searchs.clear()
                    shownModels.clear()
                    adapter.setSearchText("")
                    shownModels.addAll(allModels)
                    adapter.notifyDataSetChanged()
                }
            }
            override fun afterTextChanged(s: Editable?) {}

        })
    }

    private fun searchText(name: String) {
        searchs.clear()
        for (ir in this.allModels) {
            // This is a case-sensitive substring match: "A1" matches "XA1" but not "a1".
            if (ir.subBrandName.contains(name)) {
                searchs.add(ir)
            }
        }
        // The highlight text is passed only when something matched; with no match the list shows
        // empty and nothing is highlighted.
        adapter.setSearchText(if (searchs.size>0) name else "")
        shownModels.clear()
        shownModels.addAll(searchs)
        adapter.notifyDataSetChanged()
    }
    @Subscribe(sticky = true)
    fun getIrDevice(device: Device) {
        this.device=device
    }
    @Subscribe()
    fun addIrListen(irend: IrAddEnd) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
