/*
 * Lets the user pick repeat days from a full-screen list of the seven weekdays, each toggled on
 * its own. Confirming joins the checked rows' week labels with spaces and their day values with
 * commas, then reports both strings to the listener and closes. Cancel closes without reporting.
 * The rows are filled in onViewCreated into dates, which row taps change and the confirm handler
 * reads. The listener is optional: without one, confirm only closes.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeWeekAdapter
import com.welvetro.mindor.entity.ModeIcon

class SelectWeekDialog : DialogFragment() {

    /**
     * Rows in display order, Sunday first; row taps change them and the done handler reads them.
     */
    private val dates = mutableListOf<ModeIcon>()

    private var title = ""

    private lateinit var listen: (String, String) -> Unit

    fun setListen(listen: (String, String) -> Unit): SelectWeekDialog {
        this.listen = listen
        return this
    }

    companion object {
        fun newInstance(): SelectWeekDialog {
            return SelectWeekDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_mode_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
        initRv()
    }

    /**
     * Adds the seven rows from Sunday to Saturday; Sunday is given 7 and Monday to Saturday are
     * given 1 to 6.
     */
    private fun initRv() {
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.sunday),
                Utils.getApp().getString(R.string.sunday), true, 7
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.monday),
                Utils.getApp().getString(R.string.monday), true, 1
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.tuesday),
                Utils.getApp().getString(R.string.tuesday), true, 2
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.wednesday),
                Utils.getApp().getString(R.string.wednesday), true, 3
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.thursday),
                Utils.getApp().getString(R.string.thursday), true, 4
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.friday),
                Utils.getApp().getString(R.string.friday), true, 5
            )
        )
        dates.add(
            ModeIcon(
                Utils.getApp().getString(R.string.saturday),
                Utils.getApp().getString(R.string.saturday), true, 6
            )
        )
        view!!.findViewById<RecyclerView>(R.id.rv_date_view_mode_day).layoutManager = LinearLayoutManager(context)
        val adapter = ModeWeekAdapter(dates)
        view!!.findViewById<RecyclerView>(R.id.rv_date_view_mode_day).adapter = adapter
        // Multiple choice: a tap flips only the tapped row's isCheck and leaves the others
        // unchanged.
        adapter.setOnItemClickListener { _, position ->
            dates[position].isCheck = !dates[position].isCheck
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Title-less, transparent, full-screen window with no decor padding, so the inflated layout
     * fills the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mLayout = RelativeLayout(activity)
        val params =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        mLayout.layoutParams = params

        val dialog = Dialog(requireActivity())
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
        view!!.findViewById<Button>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<Button>(R.id.tv_done).setOnClickListener {
            // With no listener, confirm just closes.
            if (!::listen.isInitialized) {
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            val week = StringBuffer()
            val day = StringBuffer()
            var line = 0
            dates.forEach {
                if (it.isCheck) {
                    week.append(it.week)
                    day.append(it.day)
                    week.append(" ")
                    day.append(",")
                    line++
                }
            }
            // Only a label longer than two characters counts as a selection; anything shorter goes
            // to the no-repeat branch below.
            if (week.length > 2) {
                // When all seven rows are checked, a fixed all-days label replaces the names but
                // the full day list is still sent; in both branches the trailing separator is cut,
                // so "a,b," becomes "a,b".
                if (line == 7) {
                    listen("每天", day.replace(day.length - 1, day.length, "").toString())
                } else {
                    listen(
                        week.replace(week.length - 1, week.length, "").toString(),
                        day.replace(day.length - 1, day.length, "").toString()
                    )
                }
            } else {
                // No selection is reported as the no-repeat string with the day value "0".
                listen(Utils.getApp().getString(R.string.no_repeat), "0")
            }
            dismissAllowingStateLoss()
        }
    }
}
