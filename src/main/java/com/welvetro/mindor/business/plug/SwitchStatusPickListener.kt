/*
 * Picker callback that saves the chosen entry's value as the activity's switch status and labels
 * the task with the close-socket text for 0 or the open-socket text for any other value.
 */
package com.welvetro.mindor.business.plug

import android.widget.TextView

import com.welvetro.mindor.entity.CommonCheck

internal class SwitchStatusPickListener(
    private val dateList: MutableList<CommonCheck>,
    private val activity: SwitchPlugActivity,
    private val tvTask: TextView
) : ((List<Int>) -> Unit) {
    override fun invoke(selectedIndices: List<Int>) {
        // Only the first selected index is read, and the entry's value is cast to Int.
        activity.switchStatus = dateList[selectedIndices[0]].value as Int
        if (activity.switchStatus == 0) {
            tvTask.text = "关闭插座"
        } else {
            tvTask.text = "开启插座"
        }
    }
}
