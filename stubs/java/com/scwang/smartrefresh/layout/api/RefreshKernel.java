// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.api.RefreshKernel (what the layout hands to its
// parts); only the members the project calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
