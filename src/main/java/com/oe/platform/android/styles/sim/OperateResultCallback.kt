/*
 * Turns a boolean operation result into a short toast, with the success text for true and the
 * failure text for false.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper

object OperateResultCallback : BoolCallback {
    override fun onResponse(result: Boolean) {
        AppHelper.showShortToastRes(if (result) R.string.operate_success else R.string.operate_failed)
    }
}
