/*
 * Runnable that asks the SwitchPlugActivity it holds to reload its clock data whenever it runs.
 */
package com.welvetro.mindor.business.plug

internal class ClockDataRefreshRunnable(private val activity: SwitchPlugActivity) : Runnable {

    override fun run() {
        activity.getClockData()
    }

}
