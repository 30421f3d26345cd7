/*
 * Stateless BoolCallback that ignores the result, for callers that need no response.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.BoolCallback

object NoOpResponseListener : BoolCallback {
    override fun onResponse(success: Boolean) {

    }
}
