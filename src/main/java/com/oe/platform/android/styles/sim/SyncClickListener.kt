/*
 * Closes the given dialog, shows a synchronizing toast, then starts an asynchronous network sync
 * check whose outcome a new SyncResultListener reports as a toast.
 */
package com.oe.platform.android.styles.sim

import android.app.Dialog
import android.view.View
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.NetworkUiHelper

internal class SyncClickListener(private val dialog: Dialog) : View.OnClickListener
{
        override fun onClick(v: View?)
        {
                dialog.dismiss()
                AppHelper.showToastRes(R.string.synchronizing_network, false)
                NetworkUiHelper.checkNetworkSyncAsync(SyncResultListener())
        }

}
