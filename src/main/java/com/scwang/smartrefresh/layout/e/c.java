/*
 * When the refresh layout's content is a CoordinatorLayout, turns off load-more for content that
 * doesn't fill the view and adds an offset listener to each direct AppBarLayout child. Each offset
 * change reaches the CoordinatorLayoutListener as two flags, and any exception during setup is
 * swallowed.
 */
package com.scwang.smartrefresh.layout.e;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener;

public class c {
    public static void a(View content, RefreshKernel provider, final CoordinatorLayoutListener listener) {
        try {
            if (content instanceof CoordinatorLayout) {
                provider.getRefreshLayout().setEnableLoadMoreWhenContentNotFull(false);
                a((ViewGroup) content, provider.getRefreshLayout(), listener);
            }
        } catch (Throwable error) {

        }

    }

    private static void a(ViewGroup group, final RefreshLayout target,
                          final CoordinatorLayoutListener listener) {
        int index = group.getChildCount();
        while (index - 1 >= 0) {
            View child = group.getChildAt(index - 1);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                        boolean fromTop = offset >= 0;
                        // Offset is 0 when the bar is fully expanded and reaches minus the total
                        // scroll range when collapsed; with a range of 200, offset -200 gives 200
                        // + -200 = 0, so fromBottom is true only if load-more is also enabled.
                        boolean fromBottom = target.isEnableLoadMore() && appBarLayout.getTotalScrollRange() + offset <= 0;
                        listener.onCoordinatorUpdate(fromTop, fromBottom);
                    }
                });
            }
            --index;
        }
    }
}
