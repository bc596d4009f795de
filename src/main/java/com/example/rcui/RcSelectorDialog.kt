/*
 * Full-screen dialog that lists the user's IR equipment as Device rows and hands the tapped row to
 * a callback supplied by the caller. onViewCreated starts a request with the current user's id.
 * The JSON string body is posted as message 301 to irHandler, which parses it with Gson, fills
 * irBeans, builds the adapter and wires the row and outer-area taps. A row tap calls the callback
 * set through setListen, if there is one, and then dismisses. Tapping rl_out only dismisses.
 */
package com.example.rcui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrListAdapter
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.share.IrEquipmentBean

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragmnet_rc_list.view.*

/**
 * 遥控器对话选择器
 */
class RcSelectorDialog : DialogFragment() {
    // This is set through setListen; a row tapped before it is set only closes the dialog.
    private lateinit var listen: (device: Device) -> Unit

    // Returns this so the call can be chained after newInstance().
    fun setListen(listen: (device: Device) -> Unit): RcSelectorDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragmnet_rc_list, container, false)
    }

    private lateinit var irAdapter: IrListAdapter
    private lateinit var homeViewModel: HomeViewModel
    private val irBeans: ArrayList<Device> = ArrayList()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // The user id may be null when no user is stored; it is passed to the request as it is.
        getData(UserZone.getUser(context)?.userId)
    }

    // Created without a Looper argument, the handler binds to the looper of the thread that
    // creates the fragment, so message handling runs on that thread's loop.
    private val irHandler = Handler{
        when(it.what){
            // 301 is the code getData puts on its message; any other code falls through and is
            // ignored.
            301 ->{
                if (view == null) return@Handler false
                val gson = Gson()
                val irEquipmentBean = gson.fromJson(it.obj as String,IrEquipmentBean::class.java)
                // Appends to irBeans, the same list that the adapter and the row clicks index, so
                // the positions line up.
                irBeans.addAll(irEquipmentBean.data)
                irAdapter = IrListAdapter(irBeans)
                // The view must still exist when the message arrives. If the view is destroyed
                // first, the message is ignored above.
                view!!.rv_ir.adapter = irAdapter
                view!!.rv_ir.layoutManager = LinearLayoutManager(context)
                irAdapter.notifyDataSetChanged()
                // 点击外层消失
                view!!.rl_out.setOnClickListener {
                    // dismissAllowingStateLoss still works after the host has saved its state,
                    // where dismiss would throw.
                    dismissAllowingStateLoss()
                }
                irAdapter.setOnItemClickListener { _, position ->
                    if (this::listen.isInitialized) this.listen.invoke(irBeans[position])
                    dismissAllowingStateLoss()
                }
            }
        }

        // Returning false lets the Handler's own handleMessage run as well, which is empty by
        // default.
        return@Handler false
    }

    private fun getData(userId:String?){
        OkGo.get<String>("https://prod.rcvendor.example/api/rcvendor/dc/getIrEquipment")
            .params("userId",userId)
            .execute(object: StringCallback(){
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG","getIrEquipment_onSuccess${response?.body()}")
                    val message = Message()
                    message.what = 301
                    // The raw body, which may be null, travels as the message object; parsing
                    // happens in irHandler.
                    message.obj = response?.body()
                    irHandler.sendMessage(message)
                }
            })
    }

    private fun loadIrProduct() {
        // irAdapter is only assigned when message 301 is handled, so calling this earlier throws
        // for an uninitialized lateinit.
        homeViewModel.loadIrDevice().autoDispose(this).sub(Consumer {
            irAdapter.notifyDataSetChanged()
        }, Consumer {
        })
    }

    companion object {
        fun newInstance(): RcSelectorDialog {
            return RcSelectorDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        root.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //创建dialog
        val mDialog = Dialog(requireActivity())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(root)
        mDialog.setCancelable(true) //设置可以被取消
        // Match-parent size and zero decor padding make the window fill the screen, so taps
        // outside the list land on rl_out.
        mDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mDialog.window!!.decorView.setPadding(0, 0, 0, 0)

        return mDialog
    }
}
