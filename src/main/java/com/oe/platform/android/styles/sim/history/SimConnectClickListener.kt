/*
 * On click, shows the target dialog for a Target built from the held record, passing the room edit
 * fragment class.
 */
package com.oe.platform.android.styles.sim.history

import android.view.View
import com.oe.platform.android.entity.Target
import com.oe.platform.android.styles.sim.RoomEditFragment
import com.oe.platform.android.util.NetworkUiHelper
import com.ws.up.frame.network.NetworkModels.ConditionRecord

internal class SimConnectClickListener (private val conditionRecord: ConditionRecord) : View.OnClickListener {
    override fun onClick(v: View) {
        // All three callbacks are no-ops, so the dialog's int, string and boolean responses are
        // discarded here.
        NetworkUiHelper.showTargetDialog(
            Target(conditionRecord),
            false,
            NoOpIntCallback,
            NoOpStringCallback,
            NoOpBooleanCallback,
            RoomEditFragment::class.java
        )

    }

}
