/*
 * Connects a BlueLightControl fragment to its inflated layout. The constructor finds each of the
 * 11 annotated views by id, checks its type and assigns the field; unbind later nulls them, and a
 * second unbind throws.
 */
package com.oe.platform.android.styles.blue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public class BlueLightControl_ViewBinding implements Unbinder {
    private BlueLightControl target;

    /**
     * A missing id or a view of another type makes the lookup throw with the quoted field name, so
     * the layout must hold all 11 ids. iv_back and iv_more must be TintImageView widgets.
     */
    public BlueLightControl_ViewBinding(BlueLightControl target, View source) {
        this.target = target;
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", TintImageView.class);
        target.tvOff = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tvOff'", TextView.class);
        target.tvOn = Utils.findRequiredViewAsType(source, R.id.tv_on, "field 'tvOn'", TextView.class);
        target.vpControl = Utils.findRequiredViewAsType(source, R.id.vp_control, "field 'vpControl'", ViewPager.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", TintImageView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
        target.tvScene = Utils.findRequiredViewAsType(source, R.id.tv_scene, "field 'tvScene'", TextView.class);
        target.tvMusic = Utils.findRequiredViewAsType(source, R.id.tv_music, "field 'tvMusic'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    }

    /**
     * Clears the stored target first, so a repeated call throws IllegalStateException. Afterwards
     * the fragment's null checks on tvState, tvOff and tvOn keep late callbacks away from these
     * views.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        BlueLightControl target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.ivIcon = null;
        target.tvName = null;
        target.ivMore = null;
        target.tvOff = null;
        target.tvOn = null;
        target.vpControl = null;
        target.ivBack = null;
        target.tvColor = null;
        target.tvScene = null;
        target.tvMusic = null;
        target.tvState = null;
    }
}
