// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement with only what RhythmChartFragment uses.
package com.github.mikephil.charting.components;

/** The description text in the chart's corner; only whether it shows. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
