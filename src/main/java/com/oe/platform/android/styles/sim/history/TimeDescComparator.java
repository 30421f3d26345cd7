/*
 * Sorts trigger history entries newest first: compare casts both arguments to
 * NetworkModels.Message.TriggerHistory and compares their utc values with the second argument
 * placed first.
 */
package com.oe.platform.android.styles.sim.history;

import com.ws.up.frame.network.NetworkModels;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TimeDescComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues((Comparable) Long.valueOf(((NetworkModels.Message.TriggerHistory) t2).utc),
                (Comparable) Long.valueOf(((NetworkModels.Message.TriggerHistory) t1).utc));
    }
}
