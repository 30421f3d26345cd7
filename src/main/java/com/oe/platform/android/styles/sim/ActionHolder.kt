/*
 * Holds one plan row's views for a RecyclerView: icon, name, extra text, and edit and execute
 * buttons, each found once here so binding code can reuse them.
 */
package com.oe.platform.android.styles.sim

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oe.platform.android.main.R

/**
 * A missing id or a mismatched view class makes a cast throw when the holder is built.
 */
class ActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 计划图标。
     */
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
    /**
     * 计划名称。
     */
    val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView

    /**
     * 更多信息。
     */
    val extraView: TextView = itemView.findViewById(R.id.tvExtra) as TextView

    /**
     * 编辑按钮。
     */
    val editView: TextView = itemView.findViewById(R.id.tvEdit) as TextView
    /**
     * 执行按钮。
     */
    val executeView: TextView = itemView.findViewById(R.id.tvExecute) as TextView
}
