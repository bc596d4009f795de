/*
 * Takes a name typed by the user and applies it to the air name label on EditBrandActivity, then
 * hands off to the activity's updateAirName.
 */
package com.welvetro.mindor.business.main

import android.text.TextUtils
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R

internal class AirNameSetter(private val activity: EditBrandActivity) :
    (String) -> Unit {
    override fun invoke(it: String) {
        // An empty string only shows a toast, so the label keeps its old text and no update runs.
        if (TextUtils.isEmpty(it)) {
            ToastUtils.showLong(activity.getString(R.string.name_not_empty))
        } else {
            activity.findViewById<TextView>(R.id.tvAirName).text = it
            activity.updateAirName()
        }
    }
}
