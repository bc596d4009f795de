/*
 * Shows the signed-in user's push messages in a paged list with pull-to-refresh and load-more, and
 * lets the user clear all messages, delete one, or act on one. onCreate sets up the title-bar
 * clear button, the adapter callbacks and the refresh layout, then autoRefresh starts the first
 * load through getData(true). getData appends pages of 30 to pushDevices, which is the same list
 * the adapter draws. Every load, delete and clear path ends in freshView, which toggles the empty
 * view and the clear button and stops the refresh and load-more spinners.
 */
package com.welvetro.mindor.business.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.MsgAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.welvetro.mindor.share.PushSocketAllBean
import com.welvetro.mindor.share.ScanCodeDeviceBean
import com.welvetro.mindor.share.SharePushAcceptActivity
import com.welvetro.mindor.share.ShareUserInfoBean
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_my_msg.*
import java.io.Serializable

class MsgActivity : TitleBarActivity() {
    /**
     * One-based page number sent to the server: reset to 1 on refresh, raised by one on load-more,
     * and lowered again if a load-more request fails.
     */
    private var page = 1
    /**
     * This is the list object MsgAdapter holds, so it is only changed in place (clear, addAll,
     * remove) and never reassigned; otherwise freshView's notifyDataSetChanged would redraw a
     * stale list.
     */
    val pushDevices = ArrayList<PushSocketAllBean.DataBean.ListBean>()

    private lateinit var msgAdapter: MsgAdapter
    private val msg_read_url = "https://prod.vendor.example/api/push/msg/updateUUID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_msg)
        setTitle(getString(R.string.system_msg))
        // The clear button starts with no text, and freshView shows the clear label only once
        // messages are loaded.
        titleBar.rightTextView.text = ""
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                .setTitle("是否一键清除所有消息？")
                .setContent("清除后，所有消息将无法恢复")
                .setOk("确定")
                .setCancel("取消")
                .setContentColor("#000000")
                .setListen {
                    if (it){
                        deleteAll()
                    }
                }.show(supportFragmentManager, "")

        }
        msgAdapter = MsgAdapter(pushDevices)
        rvMsg.layoutManager = LinearLayoutManager(this)
        rvMsg.adapter = msgAdapter

        msgAdapter.setDeleteListen {
            deleteSingle(it)
        }
        msgAdapter.setReadListen {
        }
        // For "accountShare" the message args hold a ShareUserInfoBean whose equipments field is
        // itself a JSON array string, so it is parsed a second time into ScanCodeDeviceBean items.
        // For "fvHint" only the equipment and product ids are passed on.
        msgAdapter.setBtnClick { message, _ ->
            if (message.type == "accountShare") {
                val shareUserInfoBean = Gson().fromJson(message.args, ShareUserInfoBean::class.java)
                val equipments = shareUserInfoBean.equipments
                val nickName = shareUserInfoBean.nickName
                val list: List<ScanCodeDeviceBean> = Gson().fromJson(equipments, object :
                    TypeToken<List<ScanCodeDeviceBean>>() {
                }.type)
                Log.e("TAG", "$equipments,$nickName,${list.size}")
                val intent = Intent(this@MsgActivity, SharePushAcceptActivity::class.java)
                // Gson builds an ArrayList for a List type, and ArrayList is Serializable, so this
                // cast succeeds and the Serializable putExtra overload is used.
                intent.putExtra("list", list as Serializable)
                intent.putExtra("userId", shareUserInfoBean.shareId)
                intent.putExtra("nickName", shareUserInfoBean.nickName)
                intent.putExtra("id", shareUserInfoBean.id.toInt())
                intent.putExtra("uuid", message.uuid)
                startActivity(intent)
            }else if (message.type == "fvHint") {
                val bean = Gson().fromJson(message.args, ShareUserInfoBean::class.java)
                val intent = Intent(this, PlugUpdateNewActivity::class.java)
                intent.putExtra("equipmentId", bean.equipmentId)
                intent.putExtra("productId", bean.productId)
                startActivity(intent)
            }
            // Runs after any button click, including types that open no screen; the local
            // message's isRead is not changed here.
            getSetRead(message.uuid, message.isRead.toString())
        }

        smMsg.setOnRefreshListener {
            getData(true)
        }
        smMsg.setOnLoadMoreListener {
            getData(false)
        }
        // Calls the refresh listener, so the first page is fetched through getData(true).
        smMsg.autoRefresh()

    }

    /**
     * The page number changes before the request is sent, so concurrent load-more calls each raise
     * it.
     */
    private fun getData(fresh: Boolean) {
        if (fresh) {
            page = 1
        } else {
            page += 1
        }
        val loginInfo = UserZone.getUser(this)
        OkGo.get<String>("https://prod.vendor.example/api/push/msg/getPageMessage")
            .params("userId", loginInfo?.userId)
            .params("page", page)
            .params("pageSize", 30)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess${response?.body()}")
                    try {
                        // A null or malformed body makes beanPush or its data null, and the
                        // resulting exception is caught below. freshView still runs so the
                        // spinners stop.
                        val beanPush = Gson().fromJson(response?.body(), PushSocketAllBean::class.java)
                        // Clearing only after a successful parse means a failed refresh keeps the
                        // old messages on screen.
                        if (fresh) {
                            pushDevices.clear()
                        }
                        pushDevices.addAll(beanPush.data.list)

                        // An empty page ends paging: with 30 items on page 1 and none on page 2,
                        // further load-more is disabled until the next refresh.
                        if (beanPush.data.list.isEmpty()) {
                            smMsg.finishLoadMoreWithNoMoreData()
                        }
                        freshView()
                    } catch (e: Exception) {
                        freshView()
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // Example: a failed load-more for page 3 sets page back to 2, so the next
                    // load-more asks for page 3 again. A failed refresh leaves page at 1.
                    if (!fresh) {
                        page -= 1
                    }
                    freshView()
                }
            })
    }

    /**
     * Must run on the main thread after each change to pushDevices; the OkGo callbacks above call
     * it from their result handlers.
     */
    fun freshView() {
        if (pushDevices.isEmpty()) {
            titleBar.rightTextView.text = ""
            llNoMsg.visibility = View.VISIBLE
        } else {
            titleBar.rightTextView.text = "一键清除"
            llNoMsg.visibility = View.GONE
        }
        msgAdapter.notifyDataSetChanged()
        smMsg?.finishRefresh()
        smMsg?.finishLoadMore()
    }

    /**
     * Always sends read=1 for the given uuid, whatever the read argument holds; the server reply
     * is only logged.
     */
    private fun getSetRead(uuidString: String, read: String) {
        OkGo.put<String>(msg_read_url)
            .params("uuid", uuidString)
            .params("read", 1)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess${response?.body()}")
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    Log.e("TAG", "getNum_onSuccess${response?.body()}")
                }
            })

    }

    /**
     * Deletes every message for the account on the server and clears the local list only on
     * success. There is no onError handler, so on failure the list stays as it is.
     */
    fun deleteAll() {
        val loginInfo = UserZone.getUser(this)
        OkGo.delete<String>("https://prod.vendor.example/api/push/msg/deleteAccountId")
            .params("accountId", loginInfo?.userId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess${response?.body()}")
                    try {
                        pushDevices.clear()
                        freshView()
                    } catch (e: Exception) {
                    }
                }
            })

    }

    /**
     * Asks for confirmation first, then deletes by uuid and removes the bean from the shared list
     * only after the server reports success.
     */
    private fun deleteSingle(bean: PushSocketAllBean.DataBean.ListBean) {
        ConfirmDialog.newInstance()
            .setTitle("确认删除该条消息？")
            .setContent("清除后，该条消息将无法恢复")
            .setOk("确定")
            .setCancel("取消")
            .setContentColor("#000000")
            .setListen {
                if (it) {
                    OkGo.delete<String>("https://prod.vendor.example/api/push/msg/deleteUUID")
                        .params("uuid", bean.uuid)
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>?) {
                                try {
                                    pushDevices.remove(bean)
                                    freshView()
                                } catch (e: Exception) {
                                }
                            }
                        })
                }
            }.show(supportFragmentManager, "")

    }
}
