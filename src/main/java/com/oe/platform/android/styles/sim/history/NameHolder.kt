/*
 * Caches the views of a name row, the icon container, the icon inside it and the EditText for the
 * name, each found once at construction.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.oe.platform.android.main.R

class NameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconLayout: LinearLayout = itemView.findViewById(R.id.llIcon)
    val icon: ImageView = itemView.findViewById(R.id.ivIcon)
    val nameInput: EditText = itemView.findViewById(R.id.etName)
}
