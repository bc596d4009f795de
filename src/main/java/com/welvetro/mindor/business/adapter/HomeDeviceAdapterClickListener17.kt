/*
 * Hands a click on a home device row to HomeDeviceAdapter.handleClick17 with the captured holder,
 * device, views, popup window, adapter and four Ref.ObjectRef boxes.
 */
package com.welvetro.mindor.business.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.welvetro.mindor.entity.Device

import kotlin.jvm.internal.Ref

class HomeDeviceAdapterClickListener17(
        private val holder: HomeDeviceAdapter.ItemViewHolder,
        private val device: Device,
        private val textView: TextView,
        private val layout: RelativeLayout,
        private val ref: Ref.ObjectRef<*>,
        private val ref1: Ref.ObjectRef<*>,
        private val ref2: Ref.ObjectRef<*>,
        private val window: CustomPopWindow,
        private val adapter: HomeDeviceAdapter,
        private val ref3: Ref.ObjectRef<*>
) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Every ref has the same type, so the compiler would not catch two of them swapped; keep
        // this argument order, with window and adapter between ref2 and ref3.
        HomeDeviceAdapter.handleClick17(holder, device, textView, layout, ref, ref1, ref2, window, adapter, ref3, v)
    }
}
