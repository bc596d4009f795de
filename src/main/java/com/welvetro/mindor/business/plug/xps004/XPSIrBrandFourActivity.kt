/*
 * Lets the user pick a brand from a list fetched over HTTP and hands the choice to
 * XPSIrBrandConnectActivity. Pull-to-refresh downloads the list, and brandListHandler parses the
 * body into allBrands. shownBrands is what the adapter displays; it is rebuilt from allBrands, or
 * from the hits in searchs, whenever the search text changes. Picking an entry writes its code and
 * name into the entity, reposts it as sticky, opens the connect screen and closes this one.
 */
package com.welvetro.mindor.business.plug.xps004

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class XPSIrBrandFourActivity : TitleBarActivity() {

    private var entity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null
    private var device: Device? = null
    private var fromAdd = false

    private val allBrands = ArrayList<XPSBrandWrapper.XPSBrand>()
    /**
     * The list the adapter shows: either all of allBrands or the current search hits. Click
     * positions index this list.
     */
    private val shownBrands = ArrayList<XPSBrandWrapper.XPSBrand>()
    /**
     * Working buffer for search hits before they are copied into shownBrands.
     */
    private val searchs = ArrayList<XPSBrandWrapper.XPSBrand>()
    private lateinit var adapter: XPSIrBrandAdapter

    private var url = "https://api.example/api/irc/device/getBrandList?deviceId=1"
    private fun refreshData() {
        // Caps the refresh spinner at 5 s in case the request never succeeds. A success ends it
        // earlier in brandListHandler.
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).finishRefresh(5000)
        OkGo.get<String>(url).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                Log.e("TAG", "getNum_onSuccess" + response?.body())
                // The body is handed to brandListHandler as message 601, so the lists and adapter are
                // changed on the thread that made the Handler.
                val message = Message()
                message.what = 601
                message.obj = response?.body()
                brandListHandler.sendMessage(message)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_brand)
        EventBus.getDefault().register(this)
        fromAdd = intent.getBooleanExtra("fromAdd", false)
        isBackEnable = false
        // register above has already delivered any sticky Device and entity. So a new entity is
        // built only when none was posted, and it copies productId and equipmentId from the Device
        // already received.
        if (entity == null) {
            entity = XPS004AcDataWrapper.DataDTO.EntityDTO().apply {
                id = 0
                userId = UserZone.getUserId(this@XPSIrBrandFourActivity)
                productId = device?.productId
                equipmentId = device?.equipmentId
            }
        }

        // The adapter holds shownBrands itself. Every later change therefore edits that list in
        // place and then calls notifyDataSetChanged.
        adapter = XPSIrBrandAdapter(shownBrands)
        findViewById<RecyclerView>(R.id.rv_ir_brand).layoutManager = LinearLayoutManager(this)

        findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener {
            findViewById<EditText>(R.id.et_brand).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
        }
        // If a search is open, the left title button closes it, restores the full list and clears
        // the adapter's search text. Only when no search is shown does it finish the screen.
        titleBar.setListener { _, pos, _ ->
            if (pos == CommonTitleBar.ACTION_LEFT_BUTTON) {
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
        // position indexes shownBrands, so a click on a filtered list selects the filtered entry.
        // brandName fills both matchName and airName. Posting the entity as sticky lets the
        // connect screen receive it when it registers.
        adapter.setOnItemClickListener { _, position ->
            val brand = shownBrands[position]
            entity?.matchCode = brand.matchCode
            entity?.matchName = brand.brandName
            entity?.airName = brand.brandName
            EventBus.getDefault().postSticky(entity)
            val intent = Intent(this, XPSIrBrandConnectActivity::class.java)
            intent.putExtra("fromAdd", fromAdd)
            startActivity(intent)
            finish()
        }

        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).setOnRefreshListener { refreshData() }
        // This runs after the adapter exists, because the fetched list is shown through it.
        findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).autoRefresh()

        findViewById<EditText>(R.id.et_brand).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filtering runs on every change. Clearing the field restores the full list without
            // searching.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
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

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    /**
     * Case-sensitive substring match over allBrands. For example, with names Alpha and Beta, "ph"
     * matches only Alpha. With no hits, shownBrands becomes empty and the adapter gets an empty
     * search text.
     */
    private fun searchText(name: String) {
        searchs.clear()
        for (brand in allBrands) {
            if (brand.brandName.contains(name)) {
                searchs.add(brand)
            }
        }
        adapter.setSearchText(if (searchs.size <= 0) "" else name)
        shownBrands.clear()
        shownBrands.addAll(searchs)
        adapter.notifyDataSetChanged()
    }

    @Subscribe(sticky = true)
    fun addIrListen(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun addIrListen(entity: XPS004AcDataWrapper.DataDTO.EntityDTO) {
        this.entity = entity
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Each 601 message replaces allBrands with the parsed data and resets shownBrands to the full
     * list, even while search text is present. It then ends the refresh spinner at once.
     */
    private val brandListHandler = Handler {
        if (it.what == 601) {
            val gson = Gson()
            if (allBrands.isNotEmpty()) allBrands.clear()
            val wrapper = gson.fromJson(it.obj as String, XPSBrandWrapper::class.java)
            allBrands.addAll(wrapper.data)
            println(allBrands)
            shownBrands.clear()
            shownBrands.addAll(allBrands)
            adapter.notifyDataSetChanged()
            findViewById<SmartRefreshLayout>(R.id.sm_ir_brand).finishRefresh()
        }
        false
    }
}
