/*
 * Boolean callback that ignores every response, for callers needing none.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.BoolCallback

object NoopBoolResponse : BoolCallback {
    override fun onResponse(response: Boolean) {}
}
