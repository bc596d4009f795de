/*
 * Shows a full-screen dialog listing CommonCheck items for single or multiple selection and
 * reports the indices of the checked ones. Callers chain the setters after newInstance and before
 * showing, because onViewCreated reads title, needBtn and multiMode only once. onAttach stores the
 * context that onCreateDialog needs to build the Dialog. Taps flip isCheck on the objects in
 * dates, and callBack collects the checked positions, hands them to the listener and dismisses.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.content.Context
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CommonOldCheckAdapter
import com.welvetro.mindor.entity.CommonCheck

class SelectOldCommonDialog : DialogFragment() {

    private var title: String = ""
    private val dates = mutableListOf<CommonCheck>()

    /**
     * Controls both the adapter's single mode and the tap rule in initRv.
     */
    private var multiMode = false
    /**
     * Nothing here sets this to true, so in multi mode a tap never closes the dialog, and the
     * result arrives only through tv_done.
     */
    private var clickDismissAble = false
    private lateinit var listen: (MutableList<Int>) -> Unit

    private var needBtn: Boolean = false

    fun setListen(listen: (MutableList<Int>) -> Unit): SelectOldCommonDialog {
        this.listen = listen
        return this
    }

    fun setNeedBnt(needBtn: Boolean): SelectOldCommonDialog {
        this.needBtn = needBtn
        return this
    }

    fun setTitle(title: String): SelectOldCommonDialog {
        this.title = title
        return this
    }

    fun setMultiMode(multiMode: Boolean): SelectOldCommonDialog {
        this.multiMode = multiMode
        return this
    }


    /**
     * Appends rather than replaces, so calling it twice lists both inputs. The list holds the same
     * CommonCheck objects, so isCheck changes made by taps also show in the caller's objects.
     */
    fun setSourceData(list: List<CommonCheck>): SelectOldCommonDialog {
        this.dates.addAll(list)
        return this
    }

    private lateinit var mContext: Context

    /**
     * onCreateDialog runs after attach, so mContext is already set when it builds the Dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    companion object {
        fun newInstance(): SelectOldCommonDialog {
            return SelectOldCommonDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_mode_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
        }
        // Visibility is set in both branches, so rv_topbar follows needBtn whatever the layout's
        // default is.
        if (needBtn) {
            requireView().findViewById<RelativeLayout>(R.id.rv_topbar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rv_topbar).visibility = View.GONE
        }
        initListen()
        initRv()
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_date_view_mode_day).layoutManager =
            LinearLayoutManager(context)
        val adapter = CommonOldCheckAdapter(singleMode = !multiMode, brands = dates)
        requireView().findViewById<RecyclerView>(R.id.rv_date_view_mode_day).adapter = adapter
        adapter.setOnItemClickListener { _, i ->
            if (!multiMode) {
                // Single mode first clears every other item, so at most one stays checked. For
                // example, with index 1 checked, tapping index 2 clears 1, sets 2, and callBack
                // reports [2].
                dates.forEachIndexed { index, checkedDate ->
                    if (index != i) {
                        checkedDate.isCheck = false
                    }
                }
            }
            if (multiMode) {
                // Multi mode toggles, so tapping a checked item unchecks it. With index 0 checked,
                // tapping index 2 leaves both 0 and 2 checked.
                dates[i].isCheck = !dates[i].isCheck
            } else {
                dates[i].isCheck = true
            }
            // The whole list is refreshed because single mode may have changed any row.
            adapter.notifyDataSetChanged()

            if (!multiMode || clickDismissAble) {
                callBack()
            }

        }
    }


    /**
     * Indices are positions in dates, in ascending order. An empty list is passed when nothing is
     * checked, for example when done is pressed in multi mode with no selection.
     */
    private fun callBack() {
        val list = mutableListOf<Int>()
        dates.forEachIndexed { index, date->
            if (date.isCheck) {
                list.add(index)
            }
        }
        // Without a listener the result is dropped, but the dialog still closes.
        if (::listen.isInitialized) listen(list)
        dismissAllowingStateLoss()
    }

    /**
     * 全屏、透明背景的弹窗
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ll = RelativeLayout(activity)
        ll.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val builder = Dialog(mContext)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(ll)

        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        builder.window!!.decorView.setPadding(0, 0, 0, 0)
        return builder
    }


    private fun initListen() {
        // Cancel and a tap on rlOut close the dialog without calling the listener, and any isCheck
        // changes made so far stay in the objects.
        requireView().findViewById<Button>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.tv_done).setOnClickListener {
            callBack()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
