/*
 * Compares two items by the occurUtc of each NetMessage with the arguments swapped, so the later
 * time sorts first; a non-NetMessage item fails the cast.
 */
package com.oe.platform.android.styles.sim

import com.ws.up.frame.network.NetworkModels.NetMessage
import java.util.Comparator

/** Orders messages newest first. */
class MessageTimeComparator<T : Any> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as NetMessage).occurUtc, (o1 as NetMessage).occurUtc)
    }

}
