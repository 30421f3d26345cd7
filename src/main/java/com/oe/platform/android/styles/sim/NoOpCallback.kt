/*
 * Callback that ignores the index it receives.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.IntCallback

internal object NoOpCallback : IntCallback {
    override fun onResponse(idx: Int) {
    }
}
