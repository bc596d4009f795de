/*
 * Applies the chosen room to EditBrandActivity. It shows the room's name on the label and saves
 * it.
 */
package com.welvetro.mindor.business.main

import android.widget.TextView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.CommonCheck

internal class RoomNameSetter(private val activity: EditBrandActivity) :
    (CommonCheck) -> Unit {
    override fun invoke(it: CommonCheck) {
        activity.findViewById<TextView>(R.id.tvRoomName).text = it.name
        activity.isSaveBtn = false
        // saveRoom receives 1 and the chosen name; unlike the name setters, an empty name is not
        // checked.
        activity.saveRoom(1, it.name)
    }
}
