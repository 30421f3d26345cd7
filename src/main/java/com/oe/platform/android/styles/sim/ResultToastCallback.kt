/*
 * Singleton callback toasting operate_success when the code equals ProcCodes.SUCC and
 * operate_failed otherwise; the message is ignored.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.ProcCodes

internal object ResultToastCallback: ProcCodes.ResultCallback
{
        override fun Ret(i: Int, s: String?)
        {
                AppHelper.showShortToastRes(if(i == ProcCodes.SUCC) R.string.operate_success else R.string.operate_failed)
        }
}
