/*
 * Binds the view fields of GreenLightControl to an inflated layout and clears them. Besides the
 * controls shared with the older screen, it fills a brightness switch, a scene switch, the scene
 * list, its container and a speed SeekBar. The constructor sets every field through
 * findRequiredViewAsType, which requires the view to exist with the stated class. unbind nulls
 * them all and then forbids reuse.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TouchPicker;

public class GreenLightControl_ViewBinding implements Unbinder {
    private GreenLightControl target;
    
    /**
     * The field and id lists here and in unbind must stay matched, or a view would be left set or
     * looked up without being released.
     */
    public GreenLightControl_ViewBinding(GreenLightControl target, View source) {
        this.target = target;
        
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvBrightness = Utils.findRequiredViewAsType(source, R.id.tv_brightness, "field 'mTvBrightness'", TextView.class);
        target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
        target.mTouchPicker = Utils.findRequiredViewAsType(source, R.id.touch_picker, "field 'mTouchPicker'", TouchPicker.class);
        target.mSwitchOff = Utils.findRequiredViewAsType(source, R.id.switch_off, "field 'mSwitchOff'", TextView.class);
        target.mSwitchOn = Utils.findRequiredViewAsType(source, R.id.switch_on, "field 'mSwitchOn'", TextView.class);
        target.mSwitchColor = Utils.findRequiredViewAsType(source, R.id.switch_color, "field 'mSwitchColor'", ImageView.class);
        target.mSwitchBrt = Utils.findRequiredViewAsType(source, R.id.switch_brt, "field 'mSwitchBrt'", ImageView.class);
        target.mSwitchCw = Utils.findRequiredViewAsType(source, R.id.switch_cw, "field 'mSwitchCw'", ImageView.class);
        target.mSwitchAbout = Utils.findRequiredViewAsType(source, R.id.switch_about, "field 'mSwitchAbout'", ImageView.class);
        target.mSwitchScene = Utils.findRequiredViewAsType(source, R.id.switch_scene, "field 'mSwitchScene'", ImageView.class);
        target.mLlBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'mLlBottom'", LinearLayout.class);
        target.mRvScene = Utils.findRequiredViewAsType(source, R.id.rv_scene, "field 'mRvScene'", RecyclerView.class);
        // The field mLlScene is filled from the id rl_scene as a LinearLayout, so that view in the
        // layout must be a LinearLayout.
        target.mLlScene = Utils.findRequiredViewAsType(source, R.id.rl_scene, "field 'mLlScene'", LinearLayout.class);
        // The speed control must be a SeekBar, and any other class fails the required type check.
        target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'mSbSpeed'", SeekBar.class);
    }
    
    @Override
    public void unbind() {
        GreenLightControl target = this.target;
        // A second unbind call throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Releases every view set in the constructor, in the same order.
        target.mIvBack = null;
        target.mTvTitle = null;
        target.mTvBrightness = null;
        target.mRlTop = null;
        target.mTouchPicker = null;
        target.mSwitchOff = null;
        target.mSwitchOn = null;
        target.mSwitchColor = null;
        target.mSwitchBrt = null;
        target.mSwitchCw = null;
        target.mSwitchAbout = null;
        target.mSwitchScene = null;
        target.mLlBottom = null;
        target.mRvScene = null;
        target.mLlScene = null;
        target.mSbSpeed = null;
    }
}
