/*
 * Boolean callback that ignores every response, for callers requiring one.
 */
package com.oe.platform.android.styles.sim.history

import com.oe.platform.android.callback.BoolCallback

internal object NoOpBooleanCallback : BoolCallback {
    override fun onResponse(value: Boolean) {
        // no-op
    }
}
