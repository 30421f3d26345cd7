// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.util.SmartUtil: whether a view scrolls by
// itself (the project's layout/e/d does not descend into such views).
package com.scwang.smartrefresh.layout.util;

import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ScrollingView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class SmartUtil {
    public static boolean isScrollableView(View view) {
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView || view instanceof NestedScrollingChild;
    }
}
