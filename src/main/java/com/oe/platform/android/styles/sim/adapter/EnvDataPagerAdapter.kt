/*
 * Supplies a ViewPager with pages that each show up to three readings from one row of environment
 * data, cycling through the rows without end. getCount reports Integer.MAX_VALUE, and
 * instantiateItem picks its row by taking the position modulo the row count. Pages that leave the
 * pager move from the active list to the recycled list in destroyItem. instantiateItem reuses the
 * oldest recycled page before it inflates a new one. Each reading's text depends on its tag type
 * and its circle background on its level, and a footer names where the data came from.
 */
package com.oe.platform.android.styles.sim.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.EnvDataRow
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.AppSettings
import com.oe.platform.android.util.AppHelper

internal class EnvDataPagerAdapter(private val envDataRows: ArrayList<EnvDataRow>) :
    PagerAdapter() {
    private val recycledViews = ArrayList<LinearLayout>()
    private val activeViews = ArrayList<LinearLayout>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page is inflated without attaching it to the container, because container.addView
        // below attaches both new and reused pages.
        val viewPager = if (recycledViews.isEmpty()) LayoutInflater.from(container.context).inflate(R.layout.item_env_data_commonly, container, false) as LinearLayout else recycledViews.removeAt(0)
        activeViews.add(viewPager)
        val viewHolder = EnvDataHolder(viewPager)

        // With no rows the page is still added but left blank, which also avoids a modulo by zero.
        if (envDataRows.isNotEmpty()) {
            // With 3 rows, position 7 shows row 1.
            val envDataRow = envDataRows[position % envDataRows.size]

            val valueLayouts = arrayOf(viewHolder.leftLayout, viewHolder.middleLayout, viewHolder.rightLayout)
            val circleLayouts = arrayOf(viewHolder.wrapper1, viewHolder.wrapper2, viewHolder.wrapper3)
            val valueTextViews = arrayOf(viewHolder.value1, viewHolder.value2, viewHolder.value3)
            val unitTextViews = arrayOf(viewHolder.type1, viewHolder.type2, viewHolder.type3)
            val labelTextViews = arrayOf(viewHolder.name1, viewHolder.name2, viewHolder.name3)

            // Slots past the row's reading count are set to GONE, so a reused page shows no
            // readings left over from an earlier row.
            for (j in valueLayouts.indices) {
                if (j < envDataRow.data.size) {
                    valueLayouts[j].visibility = View.VISIBLE

                    val tagInfo = envDataRow.data[j]
                    // tag types 41 and 42 carry a quality grade, 43 to 45 an alarm state
                    when {
                        tagInfo.tag?.tag == 41 -> valueTextViews[j].setText(when (tagInfo.value) {
                            0L -> R.string.failure_detection
                            1L -> R.string.great
                            2L -> R.string.good
                            3L -> R.string.mild_pollution
                            else -> R.string.severe_pollution
                        })
                        tagInfo.tag?.tag == 42 -> valueTextViews[j].setText(when (tagInfo.value) {
                            0L -> R.string.failure_detection
                            1L -> R.string.great
                            2L -> R.string.good
                            3L -> R.string.mild_pollution
                            else -> R.string.severe_pollution
                        })
                        // A null tag, or any tag type not listed, falls to the else branch, which
                        // truncates uiValue to an integer, so 23.7 shows as "23".
                        tagInfo.tag?.tag in arrayOf(44, 43, 45) ->
                            valueTextViews[j].setText(if (tagInfo.value == 0L) R.string.normal else R.string.warning)
                        else -> valueTextViews[j].text = tagInfo.uiValue.toInt().toString()
                    }

                    // Levels 1 to 3 select the good, bad and worst circles; any other level,
                    // including 0, gets the great circle.
                    circleLayouts[j].setBackgroundResource(when (tagInfo.level) {
                        1 -> R.drawable.env_data_circle_good
                        2 -> R.drawable.env_data_circle_bad
                        3 -> R.drawable.env_data_circle_wrost
                        else -> R.drawable.env_data_circle_great
                    })
                    unitTextViews[j].setText(tagInfo.unitToken)
                    labelTextViews[j].setText(tagInfo.label)
                } else
                    valueLayouts[j].visibility = View.GONE
            }

            // The second divider shows only with three readings and the first only with two or
            // more; both may be absent from the layout, hence the safe calls.
            viewHolder.line2?.visibility = if (envDataRow.data.size < 3) View.GONE else View.VISIBLE
            viewHolder.line1?.visibility = if (envDataRow.data.size < 2) View.GONE else View.VISIBLE

            // Fallback source name is the first AQI brand, in Chinese or English depending on the
            // locale, or null when there are no brands.
            val source = AppConfig.weatherInfo?.aqi?.brandInfo?.let {
                if (it.brands?.size ?: 0 > 0) if (AppSettings.isChineseLocale()) it.brands!![0].names.zh_CN else it.brands!![0].names.en_US else null
            }
            // The source's device name is used first, then the brand name, then the generic
            // internet string.
            viewHolder.sourceView.text = AppHelper.getFormattedString(R.string.data_source, envDataRow.source.device?.info?.name ?: source
                    ?: AppHelper.getString2(R.string.the_internet))
        }

        container.addView(viewHolder.layout)
        return viewPager
    }

    /**
     * Detached pages go to the recycled list for the next instantiateItem call.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as LinearLayout)
        recycledViews.add(any)
        activeViews.remove(any)
    }

    /**
     * Each page view is also its own key object, so matching is by identity of the view.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }
}
