/*
 * Lists the BLE_ROOM names, reports the tapped one and closes at once, so the button row is
 * hidden.
 */
package com.welvetro.mindor.business.widget

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CommonCheckAdapter
import com.welvetro.mindor.common.BLE_ROOM
import com.welvetro.mindor.entity.CommonCheck

/**
 * Picks one of the fixed BLE mesh rooms (BLE_ROOM entries are "name_offset"); the listener gets
 * the tapped room, its name being the room name.
 */
class SelectBleRoomDialog : WidgetDialog(R.layout.dialog_select_common) {
    private var listen: ((CommonCheck) -> Unit)? = null

    companion object {
        fun newInstance() = SelectBleRoomDialog()
    }

    fun setListen(listen: (CommonCheck) -> Unit) = apply { this.listen = listen }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setText(R.id.tvTitle, getString(R.string.widget_select_room))
        view.requireViewById<View>(R.id.llBtn).visibility = View.GONE
        // Keeps the part before the first underscore, so "Hall_1" becomes "Hall". The number is
        // dropped, so callers match rooms by name.
        val rooms = BLE_ROOM.map { CommonCheck().apply { name = it.split("_")[0] } }
        // true gives single choice, the same flag SelectCommonDialog passes as !multiMode.
        val adapter = CommonCheckAdapter(true, rooms)
        val rv = view.requireViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            listen?.invoke(rooms[position])
            // Item taps don't go through onClick, so closing happens here after reporting.
            dismissAllowingStateLoss()
        }
        // The backdrop closes the dialog without calling listen.
        onClick(R.id.rlOut) {}
    }
}
