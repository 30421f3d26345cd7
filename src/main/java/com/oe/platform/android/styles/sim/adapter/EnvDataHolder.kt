/*
 * Looks up every view of a three-slot row once, so callers can fill the slots without searching
 * the layout again. Each slot (left, middle and right) has a container, a wrapper and value, type
 * and name texts. Property initialisers and the init block run in source order, so sourceView is
 * found before the rest. Any missing id, or a view of another type, fails its cast and throws here
 * rather than later when the row is filled.
 */
package com.oe.platform.android.styles.sim.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.oe.platform.android.main.R

class EnvDataHolder(val layout: LinearLayout) {
	val sourceView: TextView = layout.findViewById(R.id.tvSource) as TextView
	val leftLayout: LinearLayout
	val wrapper1: LinearLayout
	val value1: TextView
	val type1: TextView
	val name1: TextView
	val middleLayout: LinearLayout
	val wrapper2: LinearLayout
	val value2: TextView
	val type2: TextView
	val name2: TextView
	val rightLayout: LinearLayout
	val wrapper3: LinearLayout
	val value3: TextView
	val type3: TextView
	val name3: TextView
	/**
	 * Found without a cast, so these two may be null when the layout has no divider with that id,
	 * and callers must check before using them.
	 */
	val line1: View?
	val line2: View?

	init {
		leftLayout = layout.findViewById(R.id.llLeft) as LinearLayout
		wrapper1 = layout.findViewById(R.id.llWrapper1) as LinearLayout
		value1 = layout.findViewById(R.id.tvValue1) as TextView
		type1 = layout.findViewById(R.id.tvType1) as TextView
		name1 = layout.findViewById(R.id.tvName1) as TextView
		middleLayout = layout.findViewById(R.id.llMiddle) as LinearLayout
		wrapper2 = layout.findViewById(R.id.llWrapper2) as LinearLayout
		value2 = layout.findViewById(R.id.tvValue2) as TextView
		type2 = layout.findViewById(R.id.tvType2) as TextView
		name2 = layout.findViewById(R.id.tvName2) as TextView
		rightLayout = layout.findViewById(R.id.llRight) as LinearLayout
		wrapper3 = layout.findViewById(R.id.llWrapper3) as LinearLayout
		value3 = layout.findViewById(R.id.tvValue3) as TextView
		type3 = layout.findViewById(R.id.tvType3) as TextView
		name3 = layout.findViewById(R.id.tvName3) as TextView
		line1 = layout.findViewById(R.id.line1)
		line2 = layout.findViewById(R.id.line2)
	}
}
