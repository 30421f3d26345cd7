// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.api.RefreshHeader (a pull-down header); only the
// callbacks the project's header implements.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    /** The refresh starts: the header is fully shown at height. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh ended; returns how long (ms) the header stays before it hides. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
