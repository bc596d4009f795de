/*
 * Fetches the list of IR device types and shows it in a two-column grid. A tap posts the chosen
 * IrType as a sticky event. In DIY mode the tap then opens OldDiyIrActivity. Otherwise it shows a
 * dialog with two ways to add: by brand, which passes irId, userId and equipmentId to
 * IrBrandFourActivity, or one-key matching, which passes only irId to SmartIrOldActivity. An
 * IrAddEnd event closes the screen.
 */
package com.welvetro.mindor.business.irold

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.GridLayoutItemDecoration
import com.example.rcui.IrBeanStyleAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrTypeWrapper
import com.mylhyl.circledialog.CircleDialog
import com.telink.ble.mesh.ui.BaseActivity
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_rc_style.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrStyleDeviceActivity : BaseActivity() {
    private lateinit var adapter:IrBeanStyleAdapter
    private val irBeans= mutableListOf<IrTypeWrapper.IrType>()
    /**
     * Set from the isDiy extra, and chooses between the DIY screen and the add-way dialog on a
     * tap.
     */
    private  var isDiy=false
    /**
     * Kept in a field so the dialog's option listeners can dismiss it after starting the next
     * screen.
     */
    private  var dialog: DialogFragment?=null
    private lateinit var commonTitleBar:CommonTitleBar
    private var userId=""
    private var productId=""
    private var equipmentId=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rc_style)

        EventBus.getDefault().register(this)
        commonTitleBar=findViewById(R.id.title_activity_qr)
        // userId, equipmentId and productId are required extras; !! throws if any is missing.
        userId= intent.getStringExtra("userId")!!
        equipmentId= intent.getStringExtra("equipmentId")!!
        productId= intent.getStringExtra("productId")!!
        isDiy=intent.getBooleanExtra("isDiy",false)
        println("$userId\t$equipmentId\t$productId")
        adapter = IrBeanStyleAdapter(irBeans)
        // GridLayoutManager with span count 2 lays the types out in two columns.
        rv_activity_ir.layoutManager = GridLayoutManager(this, 2)
        rv_activity_ir.addItemDecoration(
            GridLayoutItemDecoration(
                this,
                R.drawable.ic_edit
            )
        )
        rv_activity_ir.adapter = adapter
        adapter.setOnItemClickListener { view, i ->
            EventBus.getDefault().postSticky(irBeans[i])
            if (isDiy) {
                openActivity(OldDiyIrActivity::class.java)
            } else {
                dialog=CircleDialog.Builder().setBodyView(R.layout.view_ir_old_add_way
                ) { p ->
                    p.findViewById<TextView>(R.id.tvBrand).setOnClickListener {
                        val intent= Intent(this,IrBrandFourActivity::class.java)
                        // A null id on the tapped type throws here.
                        intent.putExtra("irId",irBeans[i].id!!)
                        intent.putExtra("userId",userId)
                        intent.putExtra("equipmentId",equipmentId)
                        startActivity(intent)
                        // dismissAllowingStateLoss still dismisses if state was already saved,
                        // which can happen once the new activity starts.
                        dialog?.dismissAllowingStateLoss()
                    }
                    p.findViewById<TextView>(R.id.tvOneKey).setOnClickListener {
                        val intent=Intent(this,SmartIrOldActivity::class.java)
                        intent.putExtra("irId",irBeans[i].id!!)
                        startActivity(intent)
                        dialog?.dismissAllowingStateLoss()
                    }

                }.create()
                dialog?.show(supportFragmentManager,"")
            }
        }

        commonTitleBar.setListener { v, action, extra ->
            if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                finish()
            }
        }
        // The grid is empty until this request succeeds.
        loadIrDevice()
    }
    private fun loadIrDevice(){
        OkGo.get<IrTypeWrapper>("https://api.vendor.example/api/irc/remote/getDeviceTypeList")
            .execute(object : JsonCallback<IrTypeWrapper>() {
                override fun onSuccess(response: Response<IrTypeWrapper>?) {
                    if (response != null) {
                        val body = response.body()
                        if (body != null) {
                            // A non-200 code shows the server's message, while a null response or
                            // body is ignored silently.
                            if (body.code == 200) {
                                irBeans.clear()
                                irBeans.addAll(body.data)
                                adapter.notifyDataSetChanged()
                            }else{
                                ToastUtils.showShort(body.message)
                            }
                        }
                    }
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe()
    fun addIrListen(irend: IrAddEnd) {
        finish()
    }
}
