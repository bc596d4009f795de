/*
 * A no-argument action that forwards each invocation to the activity's startConfig.
 */
package com.welvetro.mindor.business.main

internal class StartConfigAction(private val activity: EditBrandActivity) :
    () -> Unit {
    override fun invoke() {
        activity.startConfig()
    }
}
