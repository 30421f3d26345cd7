/*
 * Result callback that, on ProcCodes.SUCC, looks up the network whose id is carried in info and
 * passes it to AppSettings.switchNetwork; any other code does nothing.
 */
package com.oe.platform.android.styles.sim

import com.oe.platform.android.recent.AppSettings
import com.ws.up.frame.CoreData
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.network.GlobalNetwork
import com.ws.up.frame.network.NetworkModels.NetworkInfo2

internal class NetworkCallback(val info: Any) : ProcCodes.ResultCallbackOne<GlobalNetwork>{
        override fun Ret(i: Int, s: String?, o: GlobalNetwork?) {
                onNetworkResult(i, s, o)
        }

        fun onNetworkResult(i: Int, s: String?, network: GlobalNetwork?) {
                if (i == ProcCodes.SUCC) {
                        // info must be a NetworkInfo2, or this cast throws.
                        val d = CoreData.getInstance().networkManager.getNetwork((info as NetworkInfo2).networkId)
                        AppSettings.switchNetwork(d)
                }
        }
}
