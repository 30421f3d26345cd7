/*
 * Connects a BlueColorControl instance to the views of an inflated layout. The constructor looks
 * up each view by id inside the given root, checks it against the field's type and stores it in
 * the target's field. unbind later drops those references. The calls must come in that order and
 * unbind only once, because a second unbind throws.
 */
package com.oe.platform.android.styles.blue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.ColorSeeker;

public class BlueColorControl_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. It is set in the constructor and cleared first thing in unbind, so
     * null here means the bindings are already released.
     */
    private BlueColorControl target;

    /**
     * Utils.findRequiredViewAsType throws, naming the quoted field, when an id is absent from
     * source or the view has another type. The layout must therefore contain all 27 ids listed
     * here. The quoted description is only used in that error message.
     */
    public BlueColorControl_ViewBinding(BlueColorControl target, View source) {
        this.target = target;
        target.ivRed = Utils.findRequiredViewAsType(source, R.id.iv_red, "field 'ivRed'", ImageView.class);
        target.ivOrange = Utils.findRequiredViewAsType(source, R.id.iv_orange, "field 'ivOrange'", ImageView.class);
        target.ivYellow = Utils.findRequiredViewAsType(source, R.id.iv_yellow, "field 'ivYellow'", ImageView.class);
        target.ivGreen = Utils.findRequiredViewAsType(source, R.id.iv_green, "field 'ivGreen'", ImageView.class);
        target.ivCyan = Utils.findRequiredViewAsType(source, R.id.iv_cyan, "field 'ivCyan'", ImageView.class);
        target.ivBlue = Utils.findRequiredViewAsType(source, R.id.iv_blue, "field 'ivBlue'", ImageView.class);
        target.ivPurple = Utils.findRequiredViewAsType(source, R.id.iv_purple, "field 'ivPurple'", ImageView.class);
        target.ivMagenta = Utils.findRequiredViewAsType(source, R.id.iv_magenta, "field 'ivMagenta'", ImageView.class);
        target.ivNightLight = Utils.findRequiredViewAsType(source, R.id.iv_night_light, "field 'ivNightLight'", ImageView.class);
        target.ivDream = Utils.findRequiredViewAsType(source, R.id.iv_dream, "field 'ivDream'", ImageView.class);
        target.ivColorful = Utils.findRequiredViewAsType(source, R.id.iv_colorful, "field 'ivColorful'", ImageView.class);
        target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
        target.tvSwitch = Utils.findRequiredViewAsType(source, R.id.tv_switch, "field 'tvSwitch'", TextView.class);
        // The two seekers must be ColorSeeker widgets in the layout. A plain view under sk_rgb or
        // sk_brt fails the cast check here, not later when the fragment uses it.
        target.skRgb = Utils.findRequiredViewAsType(source, R.id.sk_rgb, "field 'skRgb'", ColorSeeker.class);
        target.skBrt = Utils.findRequiredViewAsType(source, R.id.sk_brt, "field 'skBrt'", ColorSeeker.class);
        target.tvRed = Utils.findRequiredViewAsType(source, R.id.tv_red, "field 'tvRed'", TextView.class);
        target.tvOrigin = Utils.findRequiredViewAsType(source, R.id.tv_origin, "field 'tvOrigin'", TextView.class);
        target.tvYellow = Utils.findRequiredViewAsType(source, R.id.tv_yellow, "field 'tvYellow'", TextView.class);
        target.tvGreen = Utils.findRequiredViewAsType(source, R.id.tv_green, "field 'tvGreen'", TextView.class);
        target.tvCyan = Utils.findRequiredViewAsType(source, R.id.tv_cyan, "field 'tvCyan'", TextView.class);
        target.tvBlue = Utils.findRequiredViewAsType(source, R.id.tv_blue, "field 'tvBlue'", TextView.class);
        target.tvPurple = Utils.findRequiredViewAsType(source, R.id.tv_purple, "field 'tvPurple'", TextView.class);
        target.tvMagenta = Utils.findRequiredViewAsType(source, R.id.tv_magenta, "field 'tvMagenta'", TextView.class);
        target.tvNightLight = Utils.findRequiredViewAsType(source, R.id.tv_night_light, "field 'tvNightLight'", TextView.class);
        target.tvDream = Utils.findRequiredViewAsType(source, R.id.tv_dream, "field 'tvDream'", TextView.class);
        target.tvColorful = Utils.findRequiredViewAsType(source, R.id.tv_colorful, "field 'tvColorful'", TextView.class);
        target.llColorful = Utils.findRequiredViewAsType(source, R.id.ll_colorful, "field 'llColorful'", LinearLayout.class);
    }

    /**
     * Reads and clears this.target before touching any field, so a repeated call finds null and
     * throws IllegalStateException instead of running twice.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        BlueColorControl target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every field assigned in the constructor is nulled here. A field added to one list needs
        // the matching line in the other, or the fragment keeps that view after unbind.
        target.ivRed = null;
        target.ivOrange = null;
        target.ivYellow = null;
        target.ivGreen = null;
        target.ivCyan = null;
        target.ivBlue = null;
        target.ivPurple = null;
        target.ivMagenta = null;
        target.ivNightLight = null;
        target.ivDream = null;
        target.ivColorful = null;
        target.ivSwitch = null;
        target.tvSwitch = null;
        target.skRgb = null;
        target.skBrt = null;
        target.tvRed = null;
        target.tvOrigin = null;
        target.tvYellow = null;
        target.tvGreen = null;
        target.tvCyan = null;
        target.tvBlue = null;
        target.tvPurple = null;
        target.tvMagenta = null;
        target.tvNightLight = null;
        target.tvDream = null;
        target.tvColorful = null;
        target.llColorful = null;
    }
}
