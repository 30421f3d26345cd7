// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener, told by the
// project's util (layout/e/c) whether an AppBarLayout is fully expanded / collapsed.
package com.scwang.smartrefresh.layout.listener;

public interface CoordinatorLayoutListener {
    void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore);
}
