/*
 * Brand picker for adding an IR remote. pull-to-refresh loads the brand list for the irId extra
 * into allBrands. shownBrands is the filtered copy the adapter draws, and searchs is scratch space
 * for building a filter result. Typing in the search field narrows shownBrands, and the title-bar
 * back button first closes the search before it closes the screen. Tapping a brand opens
 * IrOldModelActivity with that brand's ids and name. An IrAddEnd event finishes the screen.
 */
package com.welvetro.mindor.business.irold

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrBrandAdapter
import com.welvetro.mindor.entity.IRBean
import com.welvetro.mindor.entity.IRBrandWrapper
import com.welvetro.mindor.entity.IrAddEnd
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选择品牌
 */
class IrBrandFourActivity : TitleBarActivity() {

    private var irdevice: IRBean? = null

    private var irId = 0
    private var userId: String = ""
    private var equipmentId: String = ""
    private lateinit var adapter: IrBrandAdapter
    /**
     * Full brand list from the last successful load; filters read from it and never change it.
     */
    private val allBrands: MutableList<IRBrandWrapper.IrBrand> = ArrayList()
    /**
     * Backing list of the adapter; it always holds either all of allBrands or the current search
     * matches.
     */
    private val shownBrands: MutableList<IRBrandWrapper.IrBrand> = ArrayList()
    private var url: String = "https://cloud.example/api/irc/remote/getBrandTypeList"
    /**
     * Holds the matches while searchText builds them, before they are copied into shownBrands.
     */
    private val searchs:MutableList<IRBrandWrapper.IrBrand> = ArrayList()

    private fun refreshData() {
        // Asks the spinner to stop after 5000 ms, so it cannot spin forever if no success callback
        // comes; onSuccess stops it at once.
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).finishRefresh(5000)
        OkGo.get<IRBrandWrapper>(url)
            .params("deviceId", irId)
            .execute(object : JsonCallback<IRBrandWrapper>() {
                override fun onSuccess(response: Response<IRBrandWrapper>?) {
                    val wrapper = response?.body()
                    // A null body leaves both lists as they were.
                    if (wrapper != null) {
                        allBrands.clear()
                        allBrands.addAll(wrapper.data)
                        shownBrands.clear()
                        // A successful load always shows every brand, whatever text is in the
                        // search field.
                        shownBrands.addAll(allBrands)
                        adapter.notifyDataSetChanged()
                    }
                    findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).finishRefresh()
                }
            })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_brand)
        irId = intent.getIntExtra("irId", 0)
        // Both extras are required; a missing one throws here because of !!.
        userId = intent.getStringExtra("userId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        System.out.println("${userId}\t${equipmentId}\t$irId")

        EventBus.getDefault().register(this)
        setTitle(getString(R.string.select_brand))
        isBackEnable = false

        // The adapter holds shownBrands itself, so every filter rewrites that list in place and
        // then calls notifyDataSetChanged.
        adapter = IrBrandAdapter(shownBrands)
        findViewById<RecyclerView>(R.id.rv_ir_brand).layoutManager = LinearLayoutManager(this)
        // Tapping the search row swaps it for the edit field; the back handler below swaps them
        // back.
        findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener {
            findViewById<EditText>(R.id.et_brand).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
        }
        // The left button is the back action: with search open it restores the full list and hides
        // the keyboard, otherwise it finishes.
        titleBar.setListener { v, action, text ->
            if (action==CommonTitleBar.ACTION_LEFT_BUTTON) {
                // A visible edit field means search mode is active.
                if (findViewById<EditText>(R.id.et_brand).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.et_brand).visibility = View.GONE
                    shownBrands.clear()
                    shownBrands.addAll(allBrands)
                    adapter.setSearchText("")
                    adapter.notifyDataSetChanged()
                    hideInput()
                } else {
                    finish()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_ir_brand).adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val brand = shownBrands[position]
            val intent =  Intent(this,IrOldModelActivity::class.java)
            intent.putExtra("deviceId", brand.deviceId)
            intent.putExtra("brandId", brand.id)
            intent.putExtra("brandName", brand.brandName)
            startActivity(intent)
        }
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).setOnRefreshListener {
            refreshData()
        }
        // Starts the first load by triggering the refresh listener set just above.
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).autoRefresh()

        findViewById<EditText>(R.id.et_brand).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-empty text filters the list; clearing the field restores the full list and
                // removes the highlight.
                if (!TextUtils.isEmpty(s)) {
                    searchText(s.toString())
                } else {
                    searchs.clear()
                    shownBrands.clear()
                    adapter.setSearchText("")
                    shownBrands.addAll(allBrands)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Keeps the brands whose name contains the text, compared case-sensitively; for example "ab"
     * matches "xaby" but not "XABY". The text is passed to the adapter as the highlight only when
     * something matched, so no match gives an empty list and no highlight.
     */
    private fun searchText(name: String) {

        searchs.clear()
        for (brand in allBrands) {
            val brandName = brand.brandName

            if (brandName.contains(name)) {
                searchs.add(brand)
            }
        }

        adapter.setSearchText(if (searchs.size > 0) name else "")
        shownBrands.clear()
        shownBrands.addAll(searchs)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sticky, so an IRBean posted before this screen registered is still delivered.
     */
    @Subscribe(sticky = true)
    fun getIrDevice(irdevice: IRBean) {
        this.irdevice = irdevice
    }

    /**
     * Not sticky: only an IrAddEnd posted while this screen is registered closes it.
     */
    @Subscribe
    fun addIrListen(irend: IrAddEnd) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
