/*
 * Applies a name for the second button to the tvBtn2Name label, then sets the activity's isSaveBtn
 * to false and calls saveData.
 */
package com.welvetro.mindor.business.main

import android.text.TextUtils
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R

internal class Button2NameSetter(private val activity: EditBrandActivity) :
    (String) -> Unit {
    override fun invoke(it: String) {
        // An empty name stops here with a toast, so the label and saved data stay unchanged.
        if (TextUtils.isEmpty(it)) {
            ToastUtils.showLong(activity.getString(R.string.name_not_empty))
        } else {
            activity.findViewById<TextView>(R.id.tvBtn2Name).text = it
            activity.isSaveBtn = false
            activity.saveData()
        }
    }
}
