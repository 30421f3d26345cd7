/*
 * Drives a light-control screen for one device or a group, identified by the "shortId" and
 * "isGroup" arguments. createContentView reads the device type, picks a LightMode from its
 * channels and wires a TouchPicker whose moves become an RGBCWContext that is sent to the device
 * and previewed as the page and status-bar background. The fields mode, currentColor,
 * backgroundColor and deviceType are shared by the click handlers, the picker listener and
 * onResumeHook. onResumeHook uses rootView, so createContentView must run first. networkListener
 * is added in onResumeHook and removed in onPauseHook, and keeps the on/off buttons in step with
 * the shown device's flag.
 */
package com.oe.platform.android.styles.green;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Objects;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TouchPicker;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.ui.config.anim.PressAnimations;
import com.dalvetec.utils.ColorUtils;
import com.dalvetec.utils.Util;

public class GreenLightControlOld extends GreenBaseFragment {
    
    private static final String TAG = "GreenLightControlOld";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView  mTvTitle;
    @BindView(R.id.tv_brightness)
    TextView  mTvBrightness;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.touch_picker)
    TouchPicker mTouchPicker;
    @BindView(R.id.switch_off)
    TextView  mSwitchOff;
    @BindView(R.id.switch_on)
    TextView  mSwitchOn;
    @BindView(R.id.switch_color)
    ImageView mSwitchColor;
    @BindView(R.id.switch_cw)
    ImageView mSwitchCw;
    @BindView(R.id.switch_about)
    ImageView mSwitchAbout;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    
    /**
     * -1 means no id was given. Bundle.getInt returns 0 for a missing key, so this value only
     * survives when there are no arguments at all.
     */
    private int                    deviceShortId   = -1;
    /**
     * -1 means no preview colour has been chosen yet, and onResumeHook then picks a default by
     * device type. As an ARGB int, -1 is opaque white, so a chosen colour equal to opaque white
     * would be read as unset.
     */
    private int                    backgroundColor = -1;
    private Util.UIColor           currentColor    = new Util.UIColor(0, 0, 0);
    /**
     * Stays at MIN_VALUE for groups and until the device is looked up, and onResumeHook treats
     * that value like the RGB types.
     */
    private int                    deviceType = Integer.MIN_VALUE;
    private LinearLayout           rootView;
    /**
     * Chosen only while null, so a recreated view keeps the mode the user last picked.
     */
    private LightMode              mode            = null;
    private boolean                isGroup;
    /**
     * Called from network events. It only reacts when the event's devId matches the device this
     * page shows, and then reflects the device handler's flag on the on/off buttons.
     */
    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
    
        @Override
        public void onPhoneCodeChanged(GlobalNetwork sender, NetworkModels.DeviceInfo deviceInfo, int eventType) {
            // Events without device info cannot be matched and are ignored.
            if (deviceInfo == null) {return;}
            NetworkModels.DeviceInfo shown = NetworkUiHelper.getDeviceById(deviceShortId);
            if (shown == null || !Objects.equals(shown.devId, deviceInfo.devId)) {return;}
            updateOnOffButtons(network.getDeviceHandler(deviceInfo.devId).isFlagged());
        }
    };
    
    /**
     * Takes the hue, saturation and brightness of the fixed colour (255, 126, 45) and keeps its
     * hue. Saturation is scaled by 1 - hPercent and brightness by brightness. For example,
     * hPercent 0.1 keeps 90% of the saturation, and hPercent 1 drops it to 0.
     */
    private int toColor(float hPercent, float brightness) {
        Util.UIColor uiColor = new Util.UIColor(255, 126, 45);
        return new Util.UIColor(uiColor.getHue(),
                                (1 - hPercent) * uiColor.getSaturation(),
                                brightness * uiColor.getBrightness()).toArgb();
        
    }
    
    /**
     * Selects what the picker controls: the colour bar, the cold/warm bar or brightness alone.
     * Each mode also sets how onMove builds its context and background.
     */
    enum LightMode {
        MODE_COLOR,
        MODE_CW,
        MODE_BRT
    }
    
    /**
     * For groups, opens the group editor with the id and the trimmed title in edit mode. For a
     * single device, opens its about page with the id alone.
     */
    private void onAboutClick(View view) {
        PressAnimations.animatePress(view).start();
        Bundle bundle;
        if (isGroup) {
            bundle = new Bundle();
            bundle.putInt("shortId", deviceShortId);
            bundle.putString("name", mTvTitle.getText().toString().trim());
            bundle.putBoolean("isEdit", true);
            openPageKeepBack(GreenEditGroup2.class, bundle);
        } else {
            bundle = new Bundle();
            bundle.putInt("shortId", deviceShortId);
            openPageKeepBack(GreenAboutDevice.class, bundle);
        }
    }
    
    /**
     * Updates the buttons right after sending and does not wait for a reply. networkListener
     * corrects them later if the device reports otherwise.
     */
    private void onSwitchOnClick(View view) {
        PressAnimations.animatePress(view).start();
        NetworkUiHelper.sendContext(deviceShortId, new ActContext.SwitchContext(true));
        updateOnOffButtons(true);
    }
    
    private void onSwitchOffClick(View view) {
        PressAnimations.animatePress(view).start();
        NetworkUiHelper.sendContext(deviceShortId, new ActContext.SwitchContext(false));
        updateOnOffButtons(false);
    }
    
    /**
     * Exactly one of the two buttons carries the selected background at any time.
     */
    private void updateOnOffButtons(boolean state) {
        mSwitchOn.setBackgroundResource( state ?
                                                 R.drawable.green_control_bottom_selected :
                                                 R.drawable.green_control_on_off_bg
        );
        mSwitchOff.setBackgroundResource(!state ?
                                                 R.drawable.green_control_bottom_selected :
                                                 R.drawable.green_control_on_off_bg
        );
    }
    
    /**
     * The preview uses the picker's current hue at full saturation and brightness, so switching
     * modes recolours the page without waiting for a touch.
     */
    private void onColorClick(View view) {
        PressAnimations.animatePress(view).start();
        mTouchPicker.setColorBarResource(R.drawable.green_rgb_bar);
        mSwitchColor.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchCw.setBackgroundColor(Color.TRANSPARENT);
        mode = LightMode.MODE_COLOR;
        backgroundColor = new Util.UIColor(mTouchPicker.getHPercent(), 1.0, 1.0).toArgb();
        rootView.setBackgroundColor(backgroundColor);
        getStatusBarView().setBackgroundColor(backgroundColor);
    }
    
    /**
     * The preview is the base colour from toColor at the picker's current position and full
     * brightness.
     */
    private void onCwClick(View view) {
        PressAnimations.animatePress(view).start();
        mTouchPicker.setColorBarResource(R.drawable.cw_bar);
        mSwitchCw.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchColor.setBackgroundColor(Color.TRANSPARENT);
        mode = LightMode.MODE_CW;
        backgroundColor = toColor(mTouchPicker.getHPercent(), 1);
        rootView.setBackgroundColor(backgroundColor);
        getStatusBarView().setBackgroundColor(backgroundColor);
    }
    
    private void onBackClick(View view) {
        popBack();
    }
    
    @Override
    public LinearLayout createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout must be bound before any @BindView field is touched below.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_green_control, container, false);
        unbinder = bindViews(this, rootView);
        mIvBack.setOnClickListener(this::onBackClick);
        // setOnClickListener marks a view clickable even with a null listener, so taps on empty
        // parts of the bottom bar are consumed here.
        mLlBottom.setOnClickListener(null);
        Bundle arguments = getArguments();
        // With arguments present but no "shortId" key, getInt returns 0 rather than -1, so the
        // check below does not catch that case.
        if (arguments != null) {
            isGroup = arguments.getBoolean("isGroup", false);
            deviceShortId = arguments.getInt("shortId");
        }
        // Leaves the page and still returns an empty layout, so the fragment always hands back a
        // view.
        if (deviceShortId == -1) {
            AppHelper.showToast(getString(R.string.internal_error) + ":1002", false);
            popBack();
            return new LinearLayout(getActivity());
        }
        
        mTvTitle.setText(NetworkUiHelper.getDeviceName(deviceShortId));
        // Defaults used for groups, which are never looked up: no cold channel, white assumed
        // present.
        boolean hasCl = false;
        boolean hasWh = true;
        if (!isGroup) {
            NetworkModels.DeviceInfo deviceInfo = NetworkUiHelper.getDeviceById(deviceShortId);
            // When the lookup fails, handleNullError decides the outcome and a placeholder view is
            // returned.
            if (handleNullError(deviceInfo)) {return new LinearLayout(getActivity());}
            deviceType = deviceInfo.getValue();
            hasCl = NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(deviceType);
            boolean hasRgb = NetworkModels.DeviceCatalog.LightTypes.isRgbFamily(deviceType);
            hasWh = NetworkModels.DeviceCatalog.LightTypes.hasWhiteChannel(deviceType);
            // The priority is RGB, then cold channel, then white. A type with none of these leaves
            // the page with error 1003.
            if (mode == null) {
                if (hasRgb) {
                    mode = LightMode.MODE_COLOR;
                } else if (hasCl) {
                    mode = LightMode.MODE_CW;
                } else if (hasWh) {
                    mode = LightMode.MODE_BRT;
                } else {
                    AppHelper.showToast(getString(R.string.internal_error) + ":1003", false);
                    popBack();
                    return new LinearLayout(getActivity());
                }
            }
            // The colour and CW switches are only usable on devices that have both RGB and a cold
            // channel. Otherwise both are hidden and the initial mode stays fixed.
            if (!hasRgb || !hasCl) {
                mSwitchCw.setVisibility(View.INVISIBLE);
                mSwitchColor.setVisibility(View.INVISIBLE);
            }
            // Starts the on/off buttons from the device handler's current flag.
            updateOnOffButtons(network.getDeviceHandler(deviceInfo.devId).isFlagged());
        } else {
            // Groups always start in colour mode. The mode switches stay visible for them because
            // the check above only applies to single devices.
            if (mode == null) {
                mode = LightMode.MODE_COLOR;
            }
        }
        // Shows the bar matching the mode. On the next line the CW button is highlighted for any
        // mode other than colour, including brightness-only mode.
        mTouchPicker.setColorBarResource(mode == LightMode.MODE_COLOR ? R.drawable.green_rgb_bar :
                                                 mode == LightMode.MODE_CW ? R.drawable.cw_bar :
                                                         R.drawable.brightness_bar
        );
        (mode == LightMode.MODE_COLOR ? mSwitchColor : mSwitchCw).setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchCw.setOnClickListener(this::onCwClick);
        mSwitchColor.setOnClickListener(this::onColorClick);
        // Gates the sends made while dragging in onMove, which are tried only when gap.tryPass()
        // succeeds. A release always sends.
        Util.Gap gap = new Util.Gap(100L);
        // Effectively final copy of hasWh, so the anonymous listener can capture it.
        boolean finalHasWh = hasWh;
        mTouchPicker.setOnTouchListener(new TouchPicker.PickerListener() {
            @Override
            public void onRelease() {
                mTvBrightness.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onPress(float hPercent, float brightness) {
                // A press reading of 0 is shown as 50%, and this only affects the label.
                if (brightness == 0) {brightness = .5f;}
                final int bright = (int) (brightness * 100);
                mTvBrightness.setText(getString(R.string.brightness) + bright + "%");
                // The label colour has no saturation and its third component runs from .618 at 0%
                // to 1 at 100%. For example, 50% gives 1 - 0.5 * .382 = .809.
                mTvBrightness.setTextColor(new Util.UIColor(0, 0, 1 - (100 - bright) / 100d * .382).toArgb());
                mTvBrightness.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onMove(float hPercent, float brightness, MotionEvent event) {
                // Builds one context per move from the mode, updates the label and background, and
                // sends the context.
                ActContext.RGBCWContext context;
                int percent = 0;
                if (mode == LightMode.MODE_COLOR) {
                    // In colour mode, hPercent is the hue, at full saturation and picker
                    // brightness.
                    currentColor = new Util.UIColor(hPercent, 1, brightness);
                    Object lastColor = ActContext.RGBCWContext.lastColor;
                    context = new ActContext.RGBCWContext(currentColor);
                    backgroundColor = currentColor.toArgb();
                } else if (mode == LightMode.MODE_CW) {
                    // The CW bar is read reversed. Lights without a white channel keep brightness
                    // at 1, and the context carries only hue and brightness as a ColorXY.
                    float reverse = (1 - hPercent);
                    currentColor = finalHasWh ? new Util.UIColor(reverse, 1, brightness) : new Util.UIColor(reverse, 1, 1);
                    Object lastColor = ActContext.RGBCWContext.lastColor;
                    context = new ActContext.RGBCWContext(new Util.ColorXY(currentColor.getHue(), currentColor.getBrightness()));
                    // the background preview is capped at 90% brightness
                    backgroundColor = toColor(1 - reverse, brightness > .9f ? .9f : brightness);
                } else {
                    // the background shade is capped at 80% brightness
                    double shade = brightness > .8 ? .8 : brightness;
                    // w becomes the alpha of a black overlay, so a lower brightness gives a darker
                    // page. For example, brightness .3 gives (1 - .3) * 255 = 178, and anything at
                    // or above .8 gives 51.
                    int w = (int) ((1 - shade) * 255);
                    Object lastColor = ActContext.RGBCWContext.lastColor;
                    // Brightness mode sends hue 0 with the raw picker brightness.
                    context = new ActContext.RGBCWContext(new Util.ColorXY(0, brightness));
                    backgroundColor = ColorUtils.argb(w, 0, 0, 0);
                }
                // While the finger is down the buttons show on. On release, the context is also
                // sent through the device found by short id, with default send options.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    updateOnOffButtons(true);
                } else {
                    network.getDevice(network.getUniIdByShortId(deviceShortId)).sendWithMode(context, new ActionSender.ResultCallback(), BaseDevice.SendOptions.DEFAULT);
                }
                // Usually derived from currentColor. In CW mode without white this is always 1,
                // which gives 100%.
                percent = (int) (currentColor.getBrightness() * 100);
                // Plain white lights, and RGBW lights in brightness mode, show the raw picker
                // brightness instead.
                if (deviceType == NetworkModels.DeviceCatalog.LightTypes.lightW ||
                        (deviceType == NetworkModels.DeviceCatalog.LightTypes.lightRgbw && mode == LightMode.MODE_BRT)) {
                    percent = (int) (brightness * 100);
                }
                // Truncation can turn a near-full reading such as 0.999 into 99, so 99 is shown as
                // 100.
                if (percent == 99) {
                    percent = 100;
                }
                mTvBrightness.setText(getString(R.string.brightness) + percent + "%");
                mTvBrightness.setTextColor(new Util.UIColor(0, 0, 1 - (100 - percent) / 100d * .382).toArgb());
                rootView.setBackgroundColor(backgroundColor);
                getStatusBarView().setBackgroundColor(backgroundColor);
                // Sends while dragging only when the gap lets it pass, and always on release.
                if (gap.tryPass() || event.getAction() == MotionEvent.ACTION_UP) {
                    NetworkUiHelper.sendContext(deviceShortId, context);
                }
            }
        });
        mSwitchOff.setOnClickListener(this::onSwitchOffClick);
        mSwitchOn.setOnClickListener(this::onSwitchOnClick);
        mSwitchAbout.setOnClickListener(this::onAboutClick);
        return rootView;
    }
    
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }
    
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // The default is only chosen while no colour has been set, so a colour picked earlier
        // survives pause and resume.
        if (backgroundColor == -1) {
            if (deviceType == Integer.MIN_VALUE ||
                    deviceType == NetworkModels.DeviceCatalog.LightTypes.lightRgbcw ||
                    deviceType == NetworkModels.DeviceCatalog.LightTypes.lightRgbw ||
                    deviceType == NetworkModels.DeviceCatalog.LightTypes.lightRgb) {
                // Groups and RGB types start with hue 1e-4 at full saturation and brightness.
                backgroundColor = new Util.UIColor(1e-4, 1, 1).toArgb();
            } else if (deviceType == NetworkModels.DeviceCatalog.LightTypes.lightCw) {
                // Cold/warm lights start with the base colour at 90% of its saturation.
                backgroundColor = toColor(.1f, 1);
            } else {
                // Other types start with a black overlay at alpha 0x88.
                backgroundColor = ColorUtils.argb(0x88, 0, 0, 0);
            }
        }
        getStatusBarView().setBackgroundColor(backgroundColor);
        rootView.setBackgroundColor(backgroundColor);
        // Added on every resume and paired with the removal in onPauseHook.
        CoreData.getInstance().networkEventObservers.add(networkListener);
    }
    
    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
