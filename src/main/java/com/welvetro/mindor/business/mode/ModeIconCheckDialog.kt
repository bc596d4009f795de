/*
 * Shows a full-screen, transparent grid of the entries in modeIcons, four per row, and passes the
 * tapped item's value to the listener set through setListen. Callers create it with newInstance
 * and chain setListen before showing it. onViewCreated binds the adapter and the click handlers.
 * Either an icon tap or a tap on rlOut closes the dialog.
 */
package com.welvetro.mindor.business.mode

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeIconChooseAdapter
import com.welvetro.mindor.common.modeIcons

class ModeIconCheckDialog : DialogFragment() {
    companion object {
        fun newInstance(): ModeIconCheckDialog {
            return ModeIconCheckDialog()
        }
    }

    /**
     * lateinit: set by setListen. If it was never set (e.g. the system recreated the dialog),
     * a tap only closes the dialog.
     */
    private lateinit var listen: (step: Int) -> Unit

    /**
     * Returns this so it chains after newInstance; a later call replaces the earlier listener.
     */
    fun setListen(listen: (step: Int) -> Unit): ModeIconCheckDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_mode_icon, container, false)
    }

    /**
     * The blank RelativeLayout is replaced by the onCreateView layout, and the window settings
     * make that layout cover the whole screen without padding.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return Dialog(requireActivity()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(root)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window!!.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = ModeIconChooseAdapter(modeIcons)
        // A span count of 4 gives four columns in the default vertical layout; for example, 10
        // icons fill rows of 4, 4 and 2.
        requireView().findViewById<RecyclerView>(R.id.rvIcon).layoutManager = GridLayoutManager(view.context, 4)
        requireView().findViewById<RecyclerView>(R.id.rvIcon).adapter = adapter
        // The second callback argument goes to the listener unchanged. The listener runs before
        // the dismiss, and the dialog closes even when no listener is set.
        adapter.setOnItemClickListener { _, i ->
            if (this::listen.isInitialized) listen(i)
            this.dismissAllowingStateLoss()
        }
        // Closes without calling the listener, so the caller receives no value.
        requireView().findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }
}
