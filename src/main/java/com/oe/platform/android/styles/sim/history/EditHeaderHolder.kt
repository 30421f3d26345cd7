package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.oe.platform.android.main.R

/**
 * The header of the scene editor (header_edit_scene): the scene's icon, its name input and the
 * add-action button.
 */
class EditHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
    val editText: EditText = itemView.findViewById(R.id.etName)
    val addView: View = itemView.findViewById(R.id.ivAdd)
}
