/*
 * Takes the picker's selected indexes and stores the matching curtain type on EditBrandActivity,
 * then refreshes and saves.
 */
package com.welvetro.mindor.business.main

import com.welvetro.mindor.entity.CommonCheck

internal class CurtainTypeSetter(
    private val dateList: List<CommonCheck>,
    private val activity: EditBrandActivity
) : (List<Int>) -> Unit {
    override fun invoke(it: List<Int>) {
        // Only the first index is read; for selection [2] this is dateList[2].value, which must be
        // an Int.
        activity.curtainChange = dateList[it[0]].value as Int
        activity.setCurtainType()
        activity.isSaveBtn = false
        activity.saveData()
    }
}
