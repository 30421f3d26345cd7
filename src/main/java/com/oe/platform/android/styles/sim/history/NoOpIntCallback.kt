/*
 * Int callback discarding each response, for APIs that demand one.
 */
package com.oe.platform.android.styles.sim.history

import com.oe.platform.android.callback.IntCallback

internal object NoOpIntCallback : IntCallback {
    override fun onResponse(value: Int) {
        // no-op
    }
}
