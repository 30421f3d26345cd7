/*
 * Holds a boolean flag plus three ints derived from it: true gives onValue 1, step -1 and offValue
 * 0; false gives 2, 0 and 1. The constructor and setFlag each recompute all three, so a change to
 * this mapping has to be made in both places.
 */
package com.oe.platform.android.styles.sim;

public final class ToggleState {
    private boolean flag;
    private int onValue;
    private int step;
    private int offValue;

    public ToggleState(boolean flag) {
        this.flag = flag;
        this.onValue = this.flag ? 1 : 2;
        this.step = this.flag ? -1 : 0;
        this.offValue = this.flag ? 0 : 1;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
        this.onValue = this.flag ? 1 : 2;
        this.step = this.flag ? -1 : 0;
        this.offValue = this.flag ? 0 : 1;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final int getOnValue() {
        return this.onValue;
    }

    public final int getStep() {
        return this.step;
    }

    public final int getOffValue() {
        return this.offValue;
    }
}
