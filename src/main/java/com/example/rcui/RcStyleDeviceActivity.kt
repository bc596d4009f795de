/*
 * Loads a list of IR device types from a server into a two-column grid and lets the user pick one.
 * Tapping a type posts it as a sticky EventBus event and opens RcBrandFourActivity with its id
 * plus the user and equipment ids from the launching intent. The activity stays registered with
 * EventBus from onCreate until onDestroy, so an IrAddEnd event can close it.
 */
package com.example.rcui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrTypeWrapper
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_rc_style.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RcStyleDeviceActivity : AppCompatActivity() {

    private lateinit var commonTitleBar: CommonTitleBar

    //红外遥控器
    private val irBeans: MutableList<IrTypeWrapper.IrType> = mutableListOf()
    /**
     * Built over irBeans itself, so loadIrDevice refills that same list in place and then
     * notifies; assigning a new list to irBeans would leave the adapter showing the old one.
     */
    private lateinit var adapter: IrBeanStyleAdapter

    private var userId = ""
    private var productId = ""
    private var equipmentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rc_style)
        EventBus.getDefault().register(this)
        commonTitleBar = findViewById(R.id.title_activity_qr)
        // All three extras are required: if the launching intent omits any of them, the !! throws
        // here.
        userId = intent.getStringExtra("userId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        productId = intent.getStringExtra("productId")!!
        println("$userId\t$equipmentId\t$productId")
        adapter = IrBeanStyleAdapter(irBeans)

        rv_activity_ir.layoutManager = GridLayoutManager(this, 2)
        rv_activity_ir.addItemDecoration(GridLayoutItemDecoration(this, R.drawable.ic_edit))
        rv_activity_ir.adapter = adapter
        // The position indexes irBeans directly. The post is sticky so that the opened screen can
        // still receive the chosen type if it registers after the post.
        adapter.setOnItemClickListener { _, position ->
            EventBus.getDefault().postSticky(irBeans[position])
            val intent = Intent(this, RcBrandFourActivity::class.java)
            // The type's id must be non-null and convertible by toInt, or the tap throws before
            // the screen opens.
            intent.putExtra("irId", irBeans[position].id!!.toInt())
            intent.putExtra("userId", userId)
            intent.putExtra("equipmentId", equipmentId)
            startActivity(intent)
        }

        // Only CommonTitleBar.ACTION_LEFT_BUTTON is handled and it closes the screen; actions 0
        // and 1 do nothing.
        commonTitleBar.setListener { v, action, extra ->
            when (action) {
                0 -> {
                }

                1 -> {

                }
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
        loadIrDevice()
    }

    private fun loadIrDevice() {
        // The request runs asynchronously, and the grid stays empty until onSuccess fills it.
        OkGo.get<IrTypeWrapper>("https://prod.rcui.example/api/irc/remote/getDeviceTypeList").execute(object : JsonCallback<IrTypeWrapper>() {
            override fun onSuccess(response: Response<IrTypeWrapper>?) {
                response?.body()?.let {
                    // Only code 200 replaces the list; any other code shows the server message,
                    // and a null body changes nothing.
                    if (it.code != null && it.code == 200) {
                        // Clearing before addAll makes a reload replace the grid rather than
                        // append to it.
                        irBeans.clear()
                        irBeans.addAll(it.data)
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(it.message)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate; without it EventBus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * An IrAddEnd posted from later in the add flow closes this screen as well.
     */
    @Subscribe
    fun addIrListen(irend: IrAddEnd) {
        finish()
    }
}
