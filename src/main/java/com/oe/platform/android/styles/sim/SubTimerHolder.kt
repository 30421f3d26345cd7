/*
 * Holds the timer-group row with add and refresh controls. It exposes the two layouts and the
 * spacer to callers, keeps the two icons internal, and tints those icons once when the holder is
 * built.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import com.oe.platform.android.main.R
import com.oe.platform.android.util.ThemeUtils
import com.oe.platform.android.widget.TintImageView

/**
 * 添加/刷新定时组。
 */
class SubTimerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 添加布局。
     */
    var addLayout: LinearLayout = itemView.findViewById(R.id.ll_add) as LinearLayout
        /**
         * Callers can read this view but cannot replace it.
         */
        private set
    /**
     * 添加图标。
     */
    private var addIcon: TintImageView = itemView.findViewById(R.id.iv_add) as TintImageView
    /**
     * 刷新布局。
     */
    var refreshLayout: LinearLayout = itemView.findViewById(R.id.ll_refresh) as LinearLayout
        private set
    /**
     * 刷新图标。
     */
    private var refreshIcon: TintImageView = itemView.findViewById(R.id.iv_refresh) as TintImageView
    /**
     * 添加、刷新间隔。
     */
    var spacer: Space = itemView.findViewById(R.id.space) as Space
        private set

    /**
     * The tint color is read once per holder, so a later change to that color only reaches holders
     * created afterwards.
     */
    init {
        addIcon.setTintColor(ThemeUtils.getTintColor())
        refreshIcon.setTintColor(ThemeUtils.getTintColor())
    }
}
