/*
 * Shows a full-screen, transparent dialog with a three-column grid of nine breathing-light choices
 * and reports which one is tapped. Once the view exists, onViewCreated makes a background tap
 * close the dialog, then builds the grid from two maps that share integer keys. Tapping a cell
 * passes the matching HumLight to the callback from setListen and then dismisses the dialog.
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
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HumLightAdapter
import com.welvetro.mindor.entity.HumLight

class SelectLightDialog : DialogFragment() {

    private var title: String = ""
    private val dates = mutableListOf<HumLight>()

    /**
     * Must be set through setListen before an item is tapped, or the tap only closes the dialog.
     */
    private lateinit var listen: (HumLight) -> Unit

    fun setListen(listen: (HumLight) -> Unit): SelectLightDialog {
        this.listen = listen
        return this
    }

    companion object {
        fun newInstance(): SelectLightDialog {
            return SelectLightDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_light_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
        initRv()
    }

    private fun initRv(){
        requireView().findViewById<RecyclerView>(R.id.rvLight).layoutManager =
            GridLayoutManager(context, 3)

        // Every key used in colors below also has an icon here, so the non-null assertion in the
        // loop always holds; key 0 pairs with the default icon.
        val colorIcons = mapOf(1 to R.drawable.hum_red_tip,2 to R.drawable.hum_green_tip,3 to R.drawable.hum_blue_tip,
            4 to R.drawable.hum_orange_tip,5 to R.drawable.hum_purple_tip,6 to R.drawable.hum_darkgreen_tip,
            7 to R.drawable.hum_pink_tip,8 to R.drawable.hum_color_tip,0 to R.drawable.hum_default_tip)
        // mapOf keeps insertion order, so the grid shows keys 1 through 8 and then 0 last, and the
        // indices in dates follow that same order.
        val colors = mapOf(1 to "红色",2 to "绿色",3 to "蓝色",
            4 to "黄色",5 to "紫色",6 to "青色",
            7 to "白色",8 to "七彩",0 to "关闭")

        colors.forEach {
            // The label is the color text plus a fixed suffix, and the key is passed as HumLight's
            // third argument; for example, key 3 gets the blue icon.
            dates.add(HumLight("${it.value}呼吸灯", colorIcons[it.key]!!, it.key))
        }

        val adapter = HumLightAdapter(dates)
        requireView().findViewById<RecyclerView>(R.id.rvLight).adapter = adapter
        // i is the tapped position, and it matches the index in dates because the adapter was
        // built on that same list.
        adapter.setOnItemClickListener { _, i ->
            if (::listen.isInitialized) listen(dates[i])
            dismissAllowingStateLoss()
        }


    }

    /**
     * 全屏、透明背景的弹窗
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ll = RelativeLayout(activity)
        ll.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        val builder = Dialog(requireActivity())
        // Android requires window features to be requested before setContentView is called.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(ll)

        // A transparent background and a MATCH_PARENT window let the inflated layout, including
        // rlBg, cover the whole screen.
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        builder.window!!.decorView.setPadding(0, 0, 0, 0)
        return builder
    }


    private fun initListen() {
        // Tapping rlBg closes the dialog without calling the listener.
        requireView().findViewById<RelativeLayout>(R.id.rlBg).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
