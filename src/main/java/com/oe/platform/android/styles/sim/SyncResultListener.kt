/*
 * Reports a network sync check's outcome as a toast, sync_net_succ on success and sync_net_failed
 * on failure; SyncClickListener passes a fresh instance to checkNetworkSyncAsync.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper

class SyncResultListener : NetworkUiHelper.ResultCallback
{
        override fun onSuccess()
        {
                AppHelper.showToastRes(R.string.sync_net_succ, false)
        }

        override fun onFailure()
        {
                AppHelper.showToastRes(R.string.sync_net_failed, false)
        }
}
