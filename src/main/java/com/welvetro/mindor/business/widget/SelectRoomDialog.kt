/*
 * Shows a full-screen room picker: once the view exists it wires the add and outside-tap buttons,
 * builds the list, and then fetches the user's rooms over HTTP into dates. Tapping a row makes it
 * the only checked entry, reports it and closes the dialog. Adding a room opens a text-entry
 * dialog, posts the name with the user id and, on code 200, appends the room locally without
 * reloading. dates is the one piece of state that the load, click and add paths all change, and
 * each path then calls notifyDataSetChanged.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CommonCheckAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.RoomListWrapper
import com.braderio.base.components.LoadingAniDialog
import org.json.JSONObject

/**
 * Dialog that lists the user's rooms from the server, lets one be picked, and can add a new room.
 * setListen must be called before a room is clicked; otherwise a click only closes the dialog and
 * the room is not reported.
 */
class SelectRoomDialog : DialogFragment() {

    /**
     * The adapter's row data; every path changes this list in place and then redraws, so it is
     * never replaced by a new list.
     */
    val dates = mutableListOf<CommonCheck>()

    private lateinit var listen: (CommonCheck) -> Unit

    /**
     * Created in initRv; the response handlers in loadData and the add path use it, so initRv must
     * run before any response arrives.
     */
    lateinit var adapter: CommonCheckAdapter

    /**
     * Returns this so it can be chained after newInstance and before show.
     */
    fun setListen(listen: (CommonCheck) -> Unit): SelectRoomDialog {
        this.listen = listen
        return this
    }

    companion object {
        fun newInstance(): SelectRoomDialog {
            return SelectRoomDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_room_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initRv sets adapter and binds dates before loadData starts a request
        // whose handler uses both.
        initListen()
        initRv()
        loadData()
    }

    private val getRooms = "https://prod.service.example/api/room/list"
    val postRoom = "https://prod.service.example/api/room/add"
    private fun loadData() {
        // Loading indicator shown through this dialog's child fragment manager while the request
        // runs.
        val netDialog = LoadingAniDialog()
        netDialog.show(childFragmentManager, "")
        OkGo.get<String>(getRooms).params("userId", UserZone.getUserId(requireContext()))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // A null or malformed body, or one without data, throws inside this try
                        // and goes to the catch instead of crashing.
                        val json = Gson().fromJson(response?.body(), RoomListWrapper::class.java)
                        // Cleared first so a reload replaces the rows rather than appending to
                        // them; every loaded room starts unchecked, so no row is preselected.
                        dates.clear()
                        json.data.forEach {
                            val item = CommonCheck()
                            item.name = it.roomName
                            item.isCheck = false
                            dates.add(item)
                        }
                        adapter.notifyDataSetChanged()
                        // The loading dialog is dismissed here on success, and also when parsing
                        // throws or the request fails, with a short message shown in those cases.
                        netDialog.dismissAllowingStateLoss()
                    } catch (e: Exception) {
                        netDialog.dismissAllowingStateLoss()
                        ToastUtils.showShort("房间列表加载失败")
                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    netDialog.dismissAllowingStateLoss()
                    ToastUtils.showShort("房间列表加载失败")
                }
            })
    }

    private fun initRv() {
        view!!.findViewById<RecyclerView>(R.id.rvRoom).layoutManager = LinearLayoutManager(context)
        adapter = CommonCheckAdapter(true, dates)
        view!!.findViewById<RecyclerView>(R.id.rvRoom).adapter = adapter
        // Single choice: with 4 rows, tapping row 2 unchecks rows 0, 1 and 3, checks row 2 and
        // redraws, then callBack reports row 2 and closes.
        adapter.setOnItemClickListener { _, position ->
            dates.forEachIndexed { index, item ->
                if (index != position) {
                    item.isCheck = false
                }
            }
            dates[position].isCheck = true
            adapter.notifyDataSetChanged()
            callBack()
        }
    }

    private fun callBack() {
        // After the click handler exactly one row is checked, so the listener runs at most once,
        // with that row; the dialog closes whether or not a listener was set.
        dates.forEach {
            if (it.isCheck) {
                if (::listen.isInitialized) listen(it)
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * Builds a title-less dialog with a transparent, full-screen window and no decor padding, so
     * the inflated layout covers the whole screen and its rlOut area serves as the outside-tap
     * region.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mLayout = RelativeLayout(activity)
        val params =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        mLayout.layoutParams = params
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    private fun initListen() {
        view!!.findViewById<Button>(R.id.btnAddRoom).setOnClickListener {
            // Opens a name-entry dialog in room-edit mode with no initial text.
            TipEditDialog.newInstance()
                .setTitle("自定义房间名称")
                .setIsRoomEdit(true)
                .setHint("请输入房间名称")
                .setContentText(null)
                .setListen {
                    // Null or empty names are dropped and no request is sent.
                    if (!TextUtils.isEmpty(it)) {
                        OkGo.post<String>(postRoom)
                            .upJson(JSONObject().apply {
                                put("userId", UserZone.getUserId(requireContext()))
                                put("roomName", it)
                            })
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    try {
                                        val json = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                                        // Only code 200 counts as success; on success every
                                        // existing row is unchecked and the new room is appended
                                        // unchecked, so nothing stays selected until the user taps
                                        // a row.
                                        if (json.code == 200) {
                                            dates.forEach {
                                                it.isCheck = false
                                            }
                                            val bean = CommonCheck()
                                            // Here it is the entered name again, because the
                                            // forEach lambda's it is out of scope.
                                            bean.name = it
                                            bean.isCheck = false
                                            dates.add(bean)
                                            adapter.notifyDataSetChanged()
                                        } else {
                                            // Any other code shows the server's message; a body
                                            // that fails to parse shows nothing.
                                            ToastUtils.showShort(json.message)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                    }
                }
                .show(childFragmentManager, "")
        }
        // Tapping the outer area closes the dialog without reporting a room.
        view!!.findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
