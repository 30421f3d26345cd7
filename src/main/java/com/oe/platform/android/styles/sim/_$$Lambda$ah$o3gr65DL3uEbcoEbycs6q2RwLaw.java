package com.oe.platform.android.styles.sim;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/* compiled from: lambda */
public final /* synthetic */ class _$$Lambda$ah$o3gr65DL3uEbcoEbycs6q2RwLaw implements View.OnClickListener {
    private final /* synthetic */ SimColorControlFragment f$0;
    private final /* synthetic */ LinearLayout f$1;
    private final /* synthetic */ LinearLayout f$2;
    private final /* synthetic */ LinearLayout f$3;
    private final /* synthetic */ TextView f$4;
    private final /* synthetic */ ImageView f$5;
    private final /* synthetic */ TextView f$6;
    private final /* synthetic */ ImageView f$7;
    private final /* synthetic */ TextView f$8;

    /**
     * The captures are fixed at construction, so every click passes the same eight views.
     */
    public /* synthetic */ _$$Lambda$ah$o3gr65DL3uEbcoEbycs6q2RwLaw(SimColorControlFragment ahVar, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, TextView textView, ImageView imageView, TextView textView2, ImageView imageView2, TextView textView3) {
        this.f$0 = ahVar;
        this.f$1 = linearLayout;
        this.f$2 = linearLayout2;
        this.f$3 = linearLayout3;
        this.f$4 = textView;
        this.f$5 = imageView;
        this.f$6 = textView2;
        this.f$7 = imageView2;
        this.f$8 = textView3;
    }

    /**
     * Forwards the captured views, then the clicked view, to SimColorControlFragment.updateSwitchMode
     * (ah). The argument order must match that method's parameters.
     */
    @Override
    public final void onClick(View view) {
        this.f$0.updateSwitchMode(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
