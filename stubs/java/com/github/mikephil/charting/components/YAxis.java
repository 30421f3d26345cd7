// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement with only what RhythmChartFragment uses.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected boolean drawZeroLine = false;
    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
