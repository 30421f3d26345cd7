/*
 * Holds a fragment and eight views given at construction, and on each click calls the fragment's
 * updateSwitchMode with them plus the clicked view; it keeps no other state and changes no views
 * itself.
 */
package com.oe.platform.android.styles.sim;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SwitchModeClickListener implements View.OnClickListener {
    /**
     * All switching logic lives in the fragment, and this listener keeps the fragment and its
     * views reachable while it stays attached.
     */
    private final SimColorControlFragment fragment;
    private final LinearLayout llSwitch0;
    private final LinearLayout llSwitch1;
    private final LinearLayout dimmingGroup;
    private final TextView switch2Text;
    private final ImageView switch0Img;
    private final TextView switch0Text;
    private final ImageView switch1Img;
    private final TextView switch1Text;

    /**
     * The captures are fixed at construction, so every click passes the same eight views.
     */
    public SwitchModeClickListener(SimColorControlFragment fragment, LinearLayout llSwitch0, LinearLayout llSwitch1, LinearLayout dimmingGroup, TextView switch2Text, ImageView switch0Img, TextView switch0Text, ImageView switch1Img, TextView switch1Text) {
        this.fragment = fragment;
        this.llSwitch0 = llSwitch0;
        this.llSwitch1 = llSwitch1;
        this.dimmingGroup = dimmingGroup;
        this.switch2Text = switch2Text;
        this.switch0Img = switch0Img;
        this.switch0Text = switch0Text;
        this.switch1Img = switch1Img;
        this.switch1Text = switch1Text;
    }

    /**
     * Forwards the captured views, then the clicked view, to SimColorControlFragment.updateSwitchMode.
     * The argument order must match that method's parameters.
     */
    @Override
    public final void onClick(View view) {
        // Because the clicked view is passed last, one instance attached to several views lets
        // updateSwitchMode tell them apart.
        this.fragment.updateSwitchMode(this.llSwitch0, this.llSwitch1, this.dimmingGroup, this.switch2Text, this.switch0Img, this.switch0Text, this.switch1Img, this.switch1Text, view);
    }
}
