/*
 * Plots a day of lighting data as two lines. Hour keys 0 to 23 are read from a map taken from
 * AppConfig: brightness goes to the left axis as a percentage, and a derived colour temperature
 * goes to the right axis. onViewCreated configures the LineChart's gestures and axes, builds both
 * data sets and assigns them, and the fragment registers itself as the chart's selection listener.
 * Selecting a point animates the view to centre on it, using the axis of the series it belongs to.
 */
package com.oe.platform.android.styles.sim

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.TintImageView
import com.dalvetec.utils.Util
import kotlin.math.roundToInt

/**
 * 律动曲线
 */
class RhythmChartFragment : TitleBarFragment(), OnChartValueSelectedListener {
    override fun createTitleBar(): ViewGroup {
        return updateDivider()
    }
    protected fun updateDivider(): LinearLayout {
        var bar = requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)
        return bar
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return inflater.inflate(R.layout.frag_sim_rhythm_chart, container, false) as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
                return
            }
        })

        // The fragment receives taps through onValueSelected and onNothingSelected.
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setOnChartValueSelectedListener(this)

        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).getDescription().setEnabled(false)

        // enable touch gestures
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setTouchEnabled(true)

        // Deceleration coefficient for the fling after a drag, in the range 0 to 1; at 0.9 the
        // chart keeps gliding for a while before it stops.
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setDragDecelerationFrictionCoef(0.9f)

        // enable scaling and dragging
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setDragEnabled(true)
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setScaleEnabled(true)
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setHighlightPerDragEnabled(true)

        // if disabled, scaling can be done on x- and y-axis separately
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setPinchZoom(true)

        // set an alternative background color
        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setBackgroundColor(Color.LTGRAY)
        var xAxis = requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).getXAxis()
        xAxis.setTextSize(11f)
        xAxis.setTextColor(Color.WHITE)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)

        var maxX = xAxis.mAxisMaximum
        var leftAxis = requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).getAxisLeft()
        leftAxis.setTextColor(ColorTemplate.getHoloBlue())
        // Brightness is plotted on a scale of 0 to 100, so the range of -20 to 120 leaves a margin
        // above and below the line.
        leftAxis.setAxisMaximum(120f)
        leftAxis.setAxisMinimum(-20f)
        leftAxis.setDrawGridLines(true)
        leftAxis.setGranularityEnabled(true)

        var rightAxis = requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).getAxisRight()
        rightAxis.setTextColor(Color.YELLOW)
        // The derived temperature runs from 2700 to 6000, as worked through below, which lies
        // inside this range of 2000 to 7000.
        rightAxis.setAxisMaximum(7000f)
        rightAxis.setAxisMinimum(2000f)
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setGranularityEnabled(false)

        // The pending data must be a HashMap or this cast throws; its key and value types are not
        // checked here.
        var map = AppConfig.takePendingData() as HashMap<Int, Util.ColorXY>
        var values = ArrayList<Entry>()
        var values2 = ArrayList<Entry>()

        // Only hours 0 to 23 are read. A missing hour is skipped, so both lines join the
        // neighbouring hours directly, and keys outside this range are ignored.
        for (i in 0 until 24) {
            var color = map.get(i) ?: continue
            // Brightness is scaled by 100; for example, 0.42 plots as 42.
            values.add(Entry(i.toFloat(), (100 * color.brightness).toFloat()))
            // 色温 = 2700 + round((1 - warm) * 3300 / 100) * 100
            var value = 2700 + ((1 - color.temp) * 3300 / 100).roundToInt() * 100
            // For example, temp 0.5 gives 0.5 * 3300 / 100 = 16.5, which rounds to 17, so 2700 +
            // 1700 = 4400. Temp 0 gives 6000 and temp 1 gives 2700, and the result is always a
            // multiple of 100.
            values2.add(Entry(i.toFloat(), value.toFloat()))
        }

        var set1 = LineDataSet(
            values,
            AppHelper.getString(R.string.brightness)
        )
        // Brightness is bound to the left axis and colour temperature to the right one, so each
        // line uses its own value range.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT)
        set1.setColor(ColorTemplate.getHoloBlue())
        set1.setCircleColor(ColorTemplate.getHoloBlue())
        set1.setLineWidth(2f)
        set1.setCircleRadius(3f)
        set1.setFillAlpha(65)
        set1.setFillColor(ColorTemplate.getHoloBlue())
        set1.setDrawCircleHole(false)
        // Per-point labels are turned off for both sets, so the value text colour and size set on
        // LineData below have no visible effect while they stay off.
        set1.setDrawValues(false)
        set1.setHighLightColor(Color.rgb(244, 117, 117))

        var set2 = LineDataSet(
            values2,
            AppHelper.getString(R.string.color_temp)
        )
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT)
        set2.setColor(Color.YELLOW)
        set2.setCircleColor(Color.YELLOW)
        set2.setLineWidth(2f)
        set2.setCircleRadius(3f)
        set2.setFillAlpha(65)
        set2.setFillColor(Color.YELLOW)
        set2.setDrawCircleHole(false)
        set2.setDrawValues(false)
        set2.setHighLightColor(Color.rgb(244, 117, 117))



        var sets = ArrayList<ILineDataSet>();
        sets.add(set1);
        sets.add(set2);

        // The set order fixes the data set indices: 0 is brightness and 1 is colour temperature,
        // and onValueSelected looks them up through the highlight.
        var data = LineData(*sets.toTypedArray())
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).setData(data);

        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).invalidate();
    }

    override fun onNothingSelected() {
    }

    /**
     * Centres the view on the tapped entry over 500 ms. The axis dependency of the entry's data
     * set tells the chart whether y is read on the brightness scale or the temperature scale.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        var y = e.getY();
        var x = e.getX();

        requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).centerViewToAnimated(x, y, (requireView().findViewById<LineChart>(ResourceIds.ViewIds.chart).getData() as LineData).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500);
    }
}
