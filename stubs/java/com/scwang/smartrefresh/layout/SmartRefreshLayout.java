// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.SmartRefreshLayout: a container whose content can
// be pulled down to show a header and start a refresh. Only pull-to-refresh is here (no load-more footer), with
// the members the project calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    /**
     * Written by its setter but never read, since this stub has no footer; in the library this
     * flag decides whether load-more works while the content does not fill the view.
     */
    private boolean loadMoreWhenContentNotFull = true;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private int spinner;            // how far the content is pulled down, px
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header instanceof View) removeView((View) header);
        header = newHeader;
        if (header instanceof View) {
            addView((View) header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Ends a running refresh: the header shows its finish text for the time it asks, then hides. */
    public SmartRefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing && state != RefreshState.RefreshReleased) return this;
        int delay = header != null ? header.onFinish(this, true) : 0;
        postDelayed(() -> animateTo(0, RefreshState.None), Math.max(delay, 0));
        return this;
    }

    private View headerView() {
        return header instanceof View ? (View) header : null;
    }

    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView()) return child;
        }
        return null;
    }

    private int headerHeight() {
        View h = headerView();
        return h == null ? 0 : h.getMeasuredHeight();
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (header != null) header.onStateChanged(this, old, newState);
    }

    private void moveSpinner(int value) {
        spinner = Math.max(0, value);
        requestLayout();
    }

    private void animateTo(int target, RefreshState endState) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(spinner, target);
        // The library's default rebound duration is 300 ms, not 250.
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                moveSpinner(target);
                setState(endState);
                if (endState == RefreshState.Refreshing) {
                    // Passes twice the header height as the maximum drag height; the library
                    // passes the header height times its max drag rate, 2.5 by default.
                    if (header != null) header.onStartAnimator(SmartRefreshLayout.this, headerHeight(), headerHeight() * 2);
                    if (refreshListener != null) refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int h = child == headerView()
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
            child.measure(w, h);
        }
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        View content = contentView();
        if (content != null) {
            content.layout(left, top + spinner, left + content.getMeasuredWidth(), top + spinner + content.getMeasuredHeight());
        }
        View h = headerView();
        if (h != null) {
            int bottom = top + spinner;
            h.layout(left, bottom - h.getMeasuredHeight(), left + h.getMeasuredWidth(), bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || header == null || state == RefreshState.Refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = contentView();
                boolean canScrollUp = content != null && content.canScrollVertically(-1);
                if (ev.getY() - downY > touchSlop && !canScrollUp) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableRefresh || header == null || state == RefreshState.Refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // pulled twice as far as the content moves
                moveSpinner((int) ((ev.getY() - downY) / 2));
                setState(spinner >= headerHeight() && spinner > 0 ? RefreshState.ReleaseToRefresh
                        : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    setState(RefreshState.RefreshReleased);
                    animateTo(headerHeight(), RefreshState.Refreshing);
                } else {
                    animateTo(0, RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
