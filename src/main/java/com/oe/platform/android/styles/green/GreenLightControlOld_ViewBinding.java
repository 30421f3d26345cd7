/*
 * Copies views from an inflated layout into GreenLightControlOld's fields by id, and clears those
 * fields again. The constructor looks up each id in source with findRequiredViewAsType, which
 * requires the view to be present and of the given class. unbind nulls the same fields and drops
 * the target.
 */
package com.oe.platform.android.styles.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TouchPicker;

public class GreenLightControlOld_ViewBinding implements Unbinder {
    private GreenLightControlOld target;
    
    /**
     * Each lookup names its field in the message text, so a missing or wrongly typed view in the
     * layout fails here with that field name.
     */
    public GreenLightControlOld_ViewBinding(GreenLightControlOld target, View source) {
        this.target = target;
        
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvBrightness = Utils.findRequiredViewAsType(source, R.id.tv_brightness, "field 'mTvBrightness'", TextView.class);
        target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
        target.mTouchPicker = Utils.findRequiredViewAsType(source, R.id.touch_picker, "field 'mTouchPicker'", TouchPicker.class);
        target.mSwitchOff = Utils.findRequiredViewAsType(source, R.id.switch_off, "field 'mSwitchOff'", TextView.class);
        target.mSwitchOn = Utils.findRequiredViewAsType(source, R.id.switch_on, "field 'mSwitchOn'", TextView.class);
        target.mSwitchColor = Utils.findRequiredViewAsType(source, R.id.switch_color, "field 'mSwitchColor'", ImageView.class);
        target.mSwitchCw = Utils.findRequiredViewAsType(source, R.id.switch_cw, "field 'mSwitchCw'", ImageView.class);
        target.mSwitchAbout = Utils.findRequiredViewAsType(source, R.id.switch_about, "field 'mSwitchAbout'", ImageView.class);
        target.mLlBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'mLlBottom'", LinearLayout.class);
    }
    
    @Override
    public void unbind() {
        GreenLightControlOld target = this.target;
        // The target is cleared before the fields, so a second unbind call throws instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Nulls exactly the fields set in the constructor, so the fragment keeps no views after
        // its view is gone.
        target.mIvBack = null;
        target.mTvTitle = null;
        target.mTvBrightness = null;
        target.mRlTop = null;
        target.mTouchPicker = null;
        target.mSwitchOff = null;
        target.mSwitchOn = null;
        target.mSwitchColor = null;
        target.mSwitchCw = null;
        target.mSwitchAbout = null;
        target.mLlBottom = null;
    }
}
