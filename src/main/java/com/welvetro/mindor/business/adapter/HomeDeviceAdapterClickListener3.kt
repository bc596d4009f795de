/*
 * Hands a click on a home device row to HomeDeviceAdapter.handleClick3 with the captured holder,
 * device, views, popup window, adapter and five Ref.ObjectRef boxes, which stay shared with their
 * creator so later writes reach the handler.
 */
package com.welvetro.mindor.business.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.welvetro.mindor.entity.Device

import kotlin.jvm.internal.Ref

class HomeDeviceAdapterClickListener3(
        private val holder: HomeDeviceAdapter.ItemViewHolder,
        private val device: Device,
        private val textView: TextView,
        private val layout: RelativeLayout,
        private val ref: Ref.ObjectRef<*>,
        private val ref1: Ref.ObjectRef<*>,
        private val ref2: Ref.ObjectRef<*>,
        private val ref3: Ref.ObjectRef<*>,
        private val window: CustomPopWindow,
        private val adapter: HomeDeviceAdapter,
        private val ref4: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // All five refs share one type, so only this argument order keeps them in their intended
        // places.
        HomeDeviceAdapter.handleClick3(holder, device, textView, layout, ref, ref1, ref2, ref3, window, adapter, ref4, v)
    }
}
