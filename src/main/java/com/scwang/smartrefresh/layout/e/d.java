/*
 * Scroll checks used when a touch starts: whether a view can scroll up or down, and whether the
 * view under a touch point lets a pull go ahead. The point-based methods walk down the view tree.
 * At each level the hit test picks the child under the point, the shared PointF is shifted into
 * that child's coordinates, the method recurses, and the point is shifted back, so the caller's
 * point is unchanged on return.
 */
package com.scwang.smartrefresh.layout.e;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.util.SmartUtil;

public class d {

    // Whether the view can scroll up
    public static boolean a(View view) {
        // Below API 14, a list view counts as scrolled when a row lies above the first position or
        // the first child's top is above the top padding; any other view counts as scrolled when
        // scrollY is positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return view.canScrollVertically(-1);
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView)view;
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < view.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }

    /**
     * Returns false as soon as a visible view on the path can scroll up; otherwise it descends
     * into the topmost child (highest index) that contains the point, and returns true when no
     * child is hit or the view is not a group.
     */
    public static boolean a(View view, PointF point) {
        if (a(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        } else if (view instanceof ViewGroup && point != null) {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            PointF offset = new PointF();
            while(true) {
                if (count <= 0) {
                    break;
                } else {
                    View child = group.getChildAt(count - 1);
                    if (a(group, child, point.x, point.y, offset)) {
                        point.offset(offset.x, offset.y);
                        boolean result = a(child, point);
                        point.offset(-offset.x, -offset.y);
                        return result;
                    }

                    --count;
                }
            }
        }

        return true;
    }

    /**
     * Mirrors the method above for scrolling down, but it stops descending at views SmartUtil
     * treats as scrollable and tests children from index 0 upward, so the first matching child in
     * order wins rather than the topmost.
     */
    public static boolean a(View view, PointF point, boolean scrollable) {
        if (b(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        } else if (view instanceof ViewGroup && point != null && !SmartUtil.isScrollableView(view)) {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            PointF offset = new PointF();
            int index = 0;

            while(true) {
                if (index >= count) {
                    break;
                } else {
                    View child = group.getChildAt(index);
                    if (a(group, child, point.x, point.y, offset)) {
                        point.offset(offset.x, offset.y);
                        boolean result = a(child, point, scrollable);
                        point.offset(-offset.x, -offset.y);
                        return result;
                    }

                    ++index;
                }
            }
        }

        // When no view on the path can scroll down, the result is true if the caller passed
        // scrollable, else whether this view can scroll up.
        return scrollable || a(view);
    }

    /**
     * Converts (x, y) from parent to child coordinates by adding the parent's scroll and
     * subtracting the child's left and top; for x = 50, scrollX = 0 and left = 30 the child x is
     * 20, which is inside when 20 < width. On a hit, outOffset receives that shift (here -30) for
     * the caller to apply to its point.
     */
    public static boolean a(View parent, View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            float[] point = new float[]{x, y};
            point[0] += (float)(parent.getScrollX() - child.getLeft());
            point[1] += (float)(parent.getScrollY() - child.getTop());
            boolean inside;
            if (point[0] >= 0.0F && point[1] >= 0.0F && point[0] < (float)child.getWidth() && point[1] < (float)child.getHeight()) {
                inside = true;
            } else {
                inside = false;
            }

            if (inside && outOffset != null) {
                outOffset.set(point[0] - x, point[1] - y);
            }

            return inside;
        }
    }

    // Whether the view can scroll down
    public static boolean b(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return view.canScrollVertically(1);
        } else {
            if (view instanceof AbsListView) {
                ViewGroup group = (ViewGroup)view;
                AbsListView list = (AbsListView)view;
                int count = group.getChildCount();
                if (count > 0 && (list.getLastVisiblePosition() < count - 1 || group.getChildAt(count - 1).getBottom() > view.getPaddingBottom())) {
                    return true;
                }
            } else if (view.getScrollY() < 0) {
                return true;
            }

            return false;
        }
    }
}
