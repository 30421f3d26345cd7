/*
 * On click, opens the room edit page for the record held by this listener, keeping the current
 * page underneath.
 */
package com.oe.platform.android.styles.sim.history

import android.os.Bundle
import android.view.View
import com.oe.platform.android.App
import com.oe.platform.android.styles.sim.RoomEditFragment
import com.ws.up.frame.network.NetworkModels.ConditionRecord

internal class OpenSimDetailListener(private val conditionRecord: ConditionRecord) : View.OnClickListener {
    override fun onClick(v: View) {
        val bundle = Bundle()
        // tagId is passed as a string under the key uniId, next to the record's name.
        bundle.putString("uniId", conditionRecord.tagId.toString())
        bundle.putString("name", conditionRecord.name)

        val activity = App.mainActivity
        activity?.getCurrentFragment()?.openPageKeepBack(RoomEditFragment::class.java, bundle)
    }

}
