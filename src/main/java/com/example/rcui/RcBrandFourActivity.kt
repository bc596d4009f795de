/*
 * Shows the brand list for one IR device, loads it through a pull-to-refresh request, filters it
 * by a search field, and opens BrandConnectActivity for the tapped brand. The server result is
 * kept in irBeans. The adapter is bound to irBeansAll, which every path clears and refills from
 * irBeans or from the matches in searchs, so the adapter's list instance never changes. EventBus
 * registration in onCreate is paired with the unregister in onDestroy, and a posted IrAddEnd
 * closes the screen.
 */
package com.example.rcui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrBrandAdapter
import com.welvetro.mindor.entity.IRBean
import com.welvetro.mindor.entity.IRBrandWrapper
import com.welvetro.mindor.entity.IrAddEnd
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_ir_brand.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RcBrandFourActivity : TitleBarActivity() {

    private lateinit var adapter: IrBrandAdapter
    private var irId = 0
    private var irdevice: IRBean? = null
    /**
     * Full server result; every filter and every reset copies from this list.
     */
    private val irBeans: ArrayList<IRBrandWrapper.IrBrand> = ArrayList()
    /**
     * The list the adapter draws and the item click reads by position, so it must always match
     * what is on screen.
     */
    private val irBeansAll:ArrayList<IRBrandWrapper.IrBrand> = ArrayList()
    /**
     * Scratch list holding the matches of the latest search.
     */
    private val searchs:ArrayList<IRBrandWrapper.IrBrand> = ArrayList()
    private var userId =""
    private var equipmentId = ""
    private val url = "https://prod.rcvendor.example/api/irc/remote/getBrandTypeList"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_brand)
        irId = intent.getIntExtra("irId", 0)
        // Both string extras are required: a missing one makes !! throw, and the screen fails to
        // open.
        userId = intent.getStringExtra("userId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        println("$userId\t$equipmentId\t$irId")
        EventBus.getDefault().register(this)
        this.title = getString(R.string.select_brand)
        isBackEnable = false
        adapter = IrBrandAdapter(irBeansAll)

        rv_ir_brand.layoutManager = LinearLayoutManager(this)

        rlSearch.setOnClickListener{
            et_brand.visibility = View.VISIBLE
            rlSearch.visibility = View.GONE
        }
        // CommonTitleBar.ACTION_LEFT_BUTTON is the back button of the title bar
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                // With the search field open, the back button first closes the search and restores
                // the full list; only a second press finishes the activity.
                if (et_brand.visibility == View.VISIBLE){
                    rlSearch.visibility = View.VISIBLE
                    et_brand.visibility = View.GONE
                    irBeansAll.clear()
                    irBeansAll.addAll(irBeans)
                    adapter.setSearchText("")
                    adapter.notifyDataSetChanged()
                    hideInput()
                }else{
                    finish()
                }
            }
        }
        rv_ir_brand.adapter = adapter

        adapter.setOnItemClickListener { _, position ->
            val intent = Intent(this, BrandConnectActivity::class.java)
            intent.putExtra("irId",irId)
            // Reads irBeansAll, not irBeans, so a tap in a filtered list sends the brand that is
            // actually shown at that row.
            intent.putExtra("brandId",irBeansAll[position].id)
            intent.putExtra("userId",userId)
            intent.putExtra("equipmentId",equipmentId)
            startActivity(intent)
        }

        sm_ir_brand.setEnableLoadMore(false)
        sm_ir_brand.setOnRefreshListener { refreshData() }
        // autoRefresh triggers the refresh listener, so the first load also runs through
        // refreshData.
        sm_ir_brand.autoRefresh()

        et_brand.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field restores the full list instead of filtering by an empty
                // string.
                if(!TextUtils.isEmpty(s)){
                    searchText(s.toString())
                }else{
                    searchs.clear()
                    irBeansAll.clear()
                    adapter.setSearchText("")
                    irBeansAll.addAll(irBeans)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun refreshData(){
        // Schedules the refresh indicator to close after 5000 ms, so it stops even when the
        // request fails and onSuccess never runs.
        sm_ir_brand.finishRefresh(5000)
        OkGo.get<IRBrandWrapper>(url)
                .params("deviceId",irId)
                .execute(object :JsonCallback<IRBrandWrapper>(){
                    override fun onSuccess(response: Response<IRBrandWrapper>?) {
                        // A null body leaves both lists unchanged, and the indicator is still
                        // closed below.
                        response?.body()?.let {
                            irBeans.clear()
                            irBeans.addAll(it.data)
                            irBeansAll.clear()
                            irBeansAll.addAll(irBeans)
                            adapter.notifyDataSetChanged()
                        }
                        sm_ir_brand.finishRefresh()
                    }
                })

    }

    private fun searchText(name:String){
        searchs.clear()
        for (item in irBeans){
            // Case-sensitive substring match: "So" finds "Sony" but not "sony".
            if (item.brandName.contains(name)){
                searchs.add(item)
            }
        }

        // The query goes to the adapter only if something matched; with no match, the list empties
        // and the adapter gets an empty search text.
        adapter.setSearchText(if(searchs.size > 0) name else "")
        irBeansAll.clear()
        irBeansAll.addAll(searchs)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sticky, so an IRBean posted before this activity registered is still delivered as soon as it
     * registers.
     */
    @Subscribe(sticky = true)
    fun getIrDevice(irdevice:IRBean){
        this.irdevice = irdevice
    }

    /**
     * Any IrAddEnd posted while this activity is registered closes it.
     */
    @Subscribe
    fun addIrListen(irend:IrAddEnd){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
