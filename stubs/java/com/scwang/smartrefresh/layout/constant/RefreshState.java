// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.constant.RefreshState; the states the project's
// header switches on.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, ReleaseToTwoLevel, RefreshReleased, Refreshing, Loading
}
