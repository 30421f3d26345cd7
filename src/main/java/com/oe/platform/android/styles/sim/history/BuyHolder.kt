/*
 * Keeps a reference to the llBuy layout, looked up once when the row holder is built.
 */
package com.oe.platform.android.styles.sim.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.oe.platform.android.main.R

class BuyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val buy: LinearLayout = itemView.findViewById(R.id.llBuy)
}
