/*
 * Singleton callback that toasts operate_success for every result, ignoring both code and message.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.ProcCodes

internal object SuccessCallback: ProcCodes.ResultCallback
{
        override fun Ret(i: Int, s: String?)
        {
                AppHelper.showShortToastRes(R.string.operate_success)
        }
}
