package com.oe.platform.android.styles.sim

/**
 * File: LoadTagsTask.kt
 * Description: load the devices of the slot node and update UI
 *
 */
class LoadTagsTask internal constructor(internal val fragment: SimPlugsFragment) : Runnable {

    /**
     * A missing network or slot device skips the scan, but the UI update is still posted.
     */
    override fun run() {
        fragment.globalNetwork
                ?.getDevicesOfNode(
                        fragment.slotDevice
                                ?.devId)
                ?.forEach {
                    val unit = it.getUnitIndex()
                    // Negative unit indexes are skipped; a unit at or beyond the slotDevices size
                    // is not checked here.
                    if (unit < 0) //skip error location
                        return@forEach

                    // A later device with the same unit overwrites an earlier one.
                    fragment.slotDevices[unit] = it
                } //forEach

        // View changes are posted rather than done in run, since this task may run off the view's
        // thread.
        fragment.postRunnable(UpdateViewsTask(this))
    } //run

} //LoadTagsTask
