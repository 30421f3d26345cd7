// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement: how LineChart reads a line's points
// and look (the library reads them through its data-set interfaces).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Collections;
import java.util.List;

public final class DataAccess {
    private DataAccess() {}

    /**
     * Any ILineDataSet other than a LineDataSet reads as no points and a default look here, while
     * MPAndroidChart reads each set through its interface methods.
     */
    private static LineDataSet of(ILineDataSet set) {
        return set instanceof LineDataSet ? (LineDataSet) set : null;
    }

    public static List<Entry> entries(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.entries : Collections.emptyList();
    }

    public static int color(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.color : 0xff000000;
    }

    public static int circleColor(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.circleColor : 0xff000000;
    }

    public static float lineWidth(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.lineWidth : 1f;
    }

    public static float circleRadius(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.circleRadius : 4f;
    }

    public static int highLightColor(ILineDataSet set) {
        LineDataSet s = of(set);
        return s != null ? s.highLightColor : 0xffffbb73;
    }
}
