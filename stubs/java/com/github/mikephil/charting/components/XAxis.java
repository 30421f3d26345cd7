// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement with only what RhythmChartFragment uses.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
