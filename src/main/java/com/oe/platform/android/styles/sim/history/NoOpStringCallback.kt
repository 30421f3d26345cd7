/*
 * String callback that ignores every response, including null, for required callback slots.
 */
package com.oe.platform.android.styles.sim.history

import com.oe.platform.android.callback.StringCallback

internal object NoOpStringCallback : StringCallback {
    override fun onResponse(value: String?) {
        // no-op
    }
}
