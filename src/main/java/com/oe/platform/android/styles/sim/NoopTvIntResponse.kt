/*
 * Integer callback that discards every response it gets and does nothing.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.IntCallback

object NoopTvIntResponse : IntCallback {
    override fun onResponse(response: Int) {}
}
