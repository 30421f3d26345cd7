/*
 * Result callback that shows a success toast when the code equals ProcCodes.SUCC and a failure
 * toast for any other code. The message is ignored.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.ProcCodes

object NestedOperateResultListener : ProcCodes.ResultCallback {
    override fun Ret(v: Int, msg: String?) {
        AppHelper.showShortToastRes(if(v == ProcCodes.SUCC) R.string.operate_success else R.string.operate_failed)
    }
}
