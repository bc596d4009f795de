/*
 * Hands a click on a home device row to HomeDeviceAdapter.handleClick11 with the row's holder,
 * device, views, popup window and adapter, all captured when the listener is built.
 */
package com.welvetro.mindor.business.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.welvetro.mindor.entity.Device

import kotlin.jvm.internal.Ref

class HomeDeviceAdapterClickListener11(
        private val holder: HomeDeviceAdapter.ItemViewHolder,
        private val device: Device,
        private val textView: TextView,
        private val layout: RelativeLayout,
        private val ref: Ref.ObjectRef<*>,
        private val ref1: Ref.ObjectRef<*>,
        private val window: CustomPopWindow,
        private val adapter: HomeDeviceAdapter,
        private val ref2: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The Ref.ObjectRef boxes are shared mutable holders, so the handler sees what they
        // contain at click time, not what they held when the listener was built.
        HomeDeviceAdapter.handleClick11(holder, device, textView, layout, ref, ref1, window, adapter, ref2, v)
    }
}
