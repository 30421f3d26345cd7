/*
 * Shared callback that ignores every integer response it receives.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.IntCallback

object EmptyIntResponseListener : IntCallback {
    override fun onResponse(value: Int) {
    }
}
