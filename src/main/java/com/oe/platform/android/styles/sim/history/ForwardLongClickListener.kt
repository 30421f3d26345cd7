package com.oe.platform.android.styles.sim.history

import android.view.View

internal class ForwardLongClickListener(private val simItemHolder: SummaryHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // A long press is handled like a click on the holder's view
        simItemHolder.more.callOnClick()
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }

}
