/*
 * Callback for a tap on a channel item; it reports the item's current position.
 */
package com.oe.platform.android.styles.sim;

@FunctionalInterface
public interface ItemClickCallback {
    void onClick(int currentPosition, Channel item);
}
