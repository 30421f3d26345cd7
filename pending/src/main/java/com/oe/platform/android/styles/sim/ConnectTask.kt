/*
 * Builds a group-item network transaction from the owning SimConnectFragment's state and submits
 * it through the owner. run picks between removing and adding the item, attaches a listener and
 * hands the transaction over. ConnectCallback then updates the owner's busy flag and targetId,
 * retries by calling run again, and on a successful delete posts success text to two views held
 * through weak references.
 */
package com.oe.platform.android.styles.sim

import android.widget.Button
import android.widget.TextView
import com.oe.platform.android.main.R
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.network.NetTrans
import java.lang.ref.WeakReference

/**
 * views is read by position: slot 0 is expected to hold a TextView and slot 1 a Button, and both
 * are used only after a successful delete.
 */
class ConnectTask internal constructor(owner: SimConnectFragment, internal val isDelete: Boolean, private val views: Array<WeakReference<*>?>) : Runnable
{
    internal val owner: SimConnectFragment = owner

    override fun run()
    {
        var trans: NetTrans? = null
        var listener: TransDispatcher.TransListener? = null
        // A delete, or an owner that is already linked, takes the removal path; otherwise the item
        // is added under owner.targetId.
        if (owner.isLinked || isDelete)
        {
            // Without a session nothing is submitted and no listener will fire, so the owner's
            // busy flag keeps its current value.
            if (owner.getSession() == null)
            {
                return
            }
            trans = NetTrans.DelGroupItemTrans(owner.getShortId(), owner.getSlotIndex(), isDelete)
            listener = ConnectCallback<NetTrans>(this)
        }
        else
        {
            trans = NetTrans.AddGroupItemTrans(owner.targetId, owner.getShortId(), owner.getSlotIndex())
            listener = AddCallback(this)
        }

        trans!!.setListener(listener)
        owner.submitTrans(trans)
    }

    internal class ConnectCallback<TRANS_TYPE> : TransDispatcher.TransListener
    {
        private val task: ConnectTask

        constructor(task: ConnectTask)
        {
            this.task = task
        }

        override fun TransProcessed(trans: Any, i: Int, s: String)
        {
            onResult(trans as NetTrans, i, s)
        }

        fun onResult(trans: NetTrans, i: Int, s: String)
        {
            val view = task.owner
            // Busy is cleared only on success, so a failed result leaves the owner busy.
            view.isBusy = (i != TransDispatcher.SUCCESS)
            if (i == TransDispatcher.SUCCESS)
            {
                view.targetId = null
            }
            // A successful delete is finished even after the owner stops running. A failed result
            // while running is retried by calling run again.
            if (i == TransDispatcher.SUCCESS || !view.isRunning)
            {
                if (task.isDelete && i == TransDispatcher.SUCCESS)
                {
                    task.owner.postToUi(
                            Runnable {
                                // The as? casts give null for a cleared reference or a view of
                                // another type, and that update is then skipped.
                                val tv = task.views[0]?.get() as? TextView
                                tv?.setText(R.string.operate_success)
                                val btn = task.views[1]?.get() as? Button
                                btn?.setText(android.R.string.ok)
                            })
                }
            }
            else
            {
                // run reads isLinked again, so for a non-delete task a retry can take the add path
                // if the owner is no longer linked.
                task.run()
            }
        }
    }
}
