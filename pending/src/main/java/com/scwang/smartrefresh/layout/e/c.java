package com.scwang.smartrefresh.layout.e;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;

public class c {
    /**
     * Only a CoordinatorLayout is handled; any Throwable is swallowed, including class-loading
     * errors, so the call then has no effect.
     */
    public static void a(View content, i provider, final com.scwang.smartrefresh.layout.d.a_2 listener) {
        try {
            if (content instanceof CoordinatorLayout) {
                provider.a().e(false);
                a((ViewGroup) content, provider.a(), listener);
            }
        } catch (Throwable error) {

        }

    }

    private static void a(ViewGroup group, final j target,
                          final com.scwang.smartrefresh.layout.d.a_2 listener) {
        // Children are walked from last to first, and every AppBarLayout found gets its own
        // listener.
        int index = group.getChildCount();
        while (index - 1 >= 0) {
            View child = group.getChildAt(index - 1);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).a(new AppBarLayout.c() {
                    @Override
                    public void a(AppBarLayout appBarLayout, int offset) {
                        // The offset is 0 when the bar is fully expanded and reaches minus the
                        // total scroll range when it is fully collapsed.
                        boolean fromTop = offset >= 0;
                        // fromBottom is set only at full collapse, e.g. range 300 and offset -300
                        // gives 0.
                        boolean fromBottom = target.i() && appBarLayout.getTotalScrollRange() + offset <= 0;
                        listener.a(fromTop, fromBottom);
                    }
                });
            }
            --index;
        }
    }
}
