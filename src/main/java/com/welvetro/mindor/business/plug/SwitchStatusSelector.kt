/*
 * Applies a picker choice: the first selected index chooses an option whose value becomes the
 * activity's switchStatus, and the task label gets one text for 0 and another otherwise.
 */
package com.welvetro.mindor.business.plug

import android.widget.TextView
import com.welvetro.mindor.entity.CommonCheck

internal class SwitchStatusSelector(
    private val dateList: List<CommonCheck>,
    private val activity: PlugNormalActivity,
    private val tvTask: TextView
) :
    (List<Int>) -> Unit {
    override fun invoke(selectedIndices: List<Int>) {
        activity.switchStatus = dateList[selectedIndices[0]].value as Int
        if (activity.switchStatus == 0) {
            tvTask.text = "关闭插座"
        } else {
            tvTask.text = "开启插座"
        }
    }
}
