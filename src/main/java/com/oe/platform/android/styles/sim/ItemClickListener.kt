/*
 * Click handler with two modes chosen by the constructor used. The slot mode opens the fragment's
 * rename dialog for that slot's device and state. The target mode stores the target in AppConfig
 * and opens TimerEditFragment with a free timer position and the target's raw type.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.view.View
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.recent.TimerManager

/**
 * File: ItemClickListener.kt
 * Description: slot item click listener; also opens the timer editor for a single device
 *
 */
class ItemClickListener : View.OnClickListener {
    private var position = 0
    private var updater: UpdateViewsTask? = null
    private var target: Target? = null
    private var fragment: BaseFragment? = null

    internal constructor(position: Int, updater: UpdateViewsTask) {
        this.position = position
        this.updater = updater
    }

    internal constructor(target: Target, fragment: BaseFragment) {
        this.target = target
        this.fragment = fragment
    }

    override fun onClick(view: View) {
        val updater = updater
        // A non-null updater selects slot mode. Otherwise the target constructor must have been
        // used, so target and fragment are expected to be set.
        if (updater != null) {
            updater.task.fragment
                    .showRenameDialog(position,
                            updater.task.fragment.slotDevices[position],
                            updater.task.fragment.slotStates[position])
            return
        }
        val target = target!!
        // The target itself goes through AppConfig; only its free position and type go into the
        // Bundle.
        AppConfig.putObject(TimerEditFragment.targetKey, target)
        val args = Bundle()
        args.putInt("usablePosition", TimerManager.getInstance().findFreePosition(target.uniId()))
        args.putInt("type", target.rawType())
        fragment!!.openPageKeepBack(TimerEditFragment::class.java, args)
    } //onClick
} //ItemClickListener
