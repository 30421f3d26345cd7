// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.api.RefreshLayout (the refresh container seen by
// headers and listeners); only the members the project calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);

    boolean isEnableLoadMore();
}
