/*
 * Maps a stream of levels to colors by normalizing each value against a 20-slot rolling history.
 * nextColor pushes the value into this tracker and then pushes the normalized result into one
 * static tracker that every instance feeds. Lightness comes from how far this value sits from that
 * shared mean, and hue is random.
 */
package com.oe.platform.android.service;

import com.dalvetec.utils.Util;

public class LevelTracker
{
    private static final String TAG = "a";
    private static LevelTracker shared = new LevelTracker();

    public LevelTracker(){
        history = new double[20];
        for (int i = 0; i < history.length; i++)
            history[i] = 0.5;
    }

    final double initial = 0.5;
    double[] history;
    int writeIndex;
    int minIndex;
    int maxIndex;

    boolean minIsRecent;
    boolean maxIsRecent;

    double maxValue;
    double span;
    double lowBound;
    double mean;
    double ratio;
    double invRatioSq;
    double current;
    double cubedNorm;

    /**
     * Ring-buffer push that rescans all slots for min, max and sum. Example: from all slots at
     * 0.5, pushing 1.5 gives mean 0.55, span 1.9 and current 0.5. maxIsRecent and minIsRecent tell
     * whether the extreme sits in the slot written three pushes ago.
     */
    public void push(double value) {
        int n = history.length;
        writeIndex = (writeIndex + 1) % n;
        history[writeIndex] = value;
        double sum = 0.0;
        for (int i = 0; i < n; ++i) {
            if (history[i] > history[maxIndex]) maxIndex = i;
            if (history[i] < history[minIndex]) minIndex = i;
            sum += history[i];
        }

        maxIsRecent = maxIndex == (writeIndex + n - 3) % n;
        minIsRecent = minIndex == (writeIndex + n - 3) % n;

        maxValue = history[maxIndex];
        mean = sum / n;
        // When the max equals the mean, for example all slots 0.5, span is 0, so current and ratio
        // are set to 0.
        span = (maxValue - mean) * 2.0;
        lowBound = maxValue - span;
        ratio = span == 0.0 ? 0.0 : mean / (span / 2.0);
        invRatioSq = 1.0 / ratio / ratio;

        current = span == 0.0 ? 0.0 : (value - mean) / span;
        cubedNorm = current * current * current;
    }

    double referenceMean;
    double referenceHigh;
    double referenceCurrent;
    double deviation;

    void updateStats(double value) {
        push(value);
        if (!Double.isNaN(current) && !Double.isInfinite(current))
            shared.push(current);

        referenceMean = shared.mean;
        referenceCurrent = shared.current;
        referenceHigh = shared.referenceHigh;
        deviation = current - referenceMean;
    }

    /**
     * Lightness is deviation + 0.45, so a deviation of 0.1 gives 0.55. Hue is uniform in [-0.5,
     * 0.5) and is wrapped into [0, 1), so -0.2 becomes 0.8. Saturation is 1.
     */
    public Util.UIColor nextColor(double value)
    {
        updateStats(value);
        double h,s,l;

        l = mean;
        s = maxValue;
        l = deviation;
        l = deviation + 0.45;

        h = -0.5 + Math.random();

        h = h > 0.5 ? 0.5 : h;
        h = h < -0.5 ? -0.5 : h;

        h = h > 1 ? h - 1 : h;
        h = h < 0 ? h + 1 : h;
        return new Util.UIColor(h,1.0,l);
    }
}
