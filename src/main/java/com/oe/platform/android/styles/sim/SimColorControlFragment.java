/*
 * Builds a full-screen control screen that sends power, color, white-temperature, brightness and
 * preset commands to the device or group at shortId, through NetworkUiHelper.sendContext and
 * setPower. createContentView reads the arguments, derives currentType from devType, picks a
 * LightingPicker mode (0 for the RGB family, 3 for lightCw, 5 for lightW) and wires each view to a
 * private handler. The handlers share the picker's mode, the brightnessRef holder and the suppress
 * flag, and read the mode to decide whether to send a full color, an XY pair or a plain level. In
 * mode 5 the picker ring acts as a dimmer, and the ring and the brightness seeker keep each other
 * in step. On each resume the seeker is set back to 1.0 after a 200 ms delay.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.CustomSeeker;
import com.oe.platform.android.widget.LightingPicker;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightTypes;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.Refs.MutableRef;
import com.dalvetec.utils.Util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Color, white and brightness control for a single light or a group.
 */
public class SimColorControlFragment extends BaseFragment {
    private static final String TAG21 = "ah";

    /**
     * The picker's mode (0, 3 or 5) is the state that the picker, seeker, switch and preset
     * handlers read to choose what to send.
     */
    private LightingPicker picker;
    private CustomSeeker brightnessSeeker;
    private TextView tempText;
    /**
     * devType with sensor variants mapped onto a plain light code; it drives the layout and mode
     * choices, while devType itself still decides the isLight checks.
     */
    private int currentType;
    private int devType;
    private boolean isGroup;
    private double brightnessRatio = 0.3;
    //亮度值
    private int brightnessScale = (int) (brightnessRatio * 1000 / 255);
    /**
     * Stays 0 when no arguments are given; every command this screen sends targets this address.
     */
    private int shortId;//短地址

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Runs 200 ms after every resume and resets the seeker to full.
        postRunnableDelayed(this::refreshNetwork, 200);
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.frag_sim_color_control, parent, false);

        picker = layout.findViewById(R.id.lighting_picker);
        LinearLayout llSwitch2 = layout.findViewById(R.id.ll_switch_2);
        brightnessSeeker = layout.findViewById(R.id.brightness);
        LinearLayout llSwitch = layout.findViewById(R.id.ll_switch);
        LinearLayout llSwitch0 = layout.findViewById(R.id.ll_switch_0);
        ImageView switch0Img = layout.findViewById(R.id.iv_switch_0);
        TextView switch0Text = layout.findViewById(R.id.tv_switch_0);
        LinearLayout llSwitch1 = layout.findViewById(R.id.ll_switch_1);
        ImageView switch1Img = layout.findViewById(R.id.iv_switch_1);
        TextView switch1Text = layout.findViewById(R.id.tv_switch_1);
        ImageView switch2Img = layout.findViewById(R.id.iv_switch_2);
        TextView switch2Text = layout.findViewById(R.id.tv_switch_2);
        TextView modeOn = layout.findViewById(R.id.tv_on);
        TextView modeOff = layout.findViewById(R.id.tv_off);
        tempText = layout.findViewById(R.id.tv_temp);
        LinearLayout dimmingGroup = layout.findViewById(R.id.ll_dimming);
        View dimmingToggle = layout.findViewById(R.id.iv_dimming);
        dimmingGroup.setOnClickListener(v -> toggleSelected(dimmingToggle, v));
        ImageView btPlus = layout.findViewById(R.id.iv_plus);
        ImageView btMinus = layout.findViewById(R.id.iv_minus);
        btPlus.setOnClickListener(v -> openBluetoothSettings(v));
        btMinus.setOnClickListener(v -> openLocationSettings(v));

        Bundle bundle = getArguments();
        if (bundle != null) {
            shortId = bundle.getInt("shortId", 0);
            devType = bundle.getInt("devType", LightTypes.lightRgbcw);
            currentType = devType;
            // Keeps only the low four bits of a sensor light's devType and ORs them into
            // baseLightCode, so the checks below treat it like the matching plain light.
            currentType = LightTypes.isSensorLight(devType) ? (LightTypes.baseLightCode | (devType & 0x0F)) : devType;
            isGroup = bundle.getBoolean("isGroup", false);
        } else {
            currentType = LightTypes.lightRgbcw;
        }

        // One listener serves both buttons; power is switched on only when the clicked view is
        // modeOn.
        View.OnClickListener listener = v -> handleModeClick(modeOn, v);
        modeOn.setOnClickListener(listener);
        modeOff.setOnClickListener(listener);

        // These blocks run in order and later ones override earlier ones; the isLight block uses
        // devType, so a non-light device hides its presets whatever currentType chose.
        if (LightTypes.isRgbFamily(currentType)) {
            picker.setMode(0);
            switch0Img.setImageResource(R.drawable.switch_dream);
            switch0Text.setText(R.string.dream);
            switch1Img.setImageResource(R.drawable.switch_colorful);
            switch1Text.setText(R.string.colorful);
        }
        if (LightTypes.isRgbFamily(currentType) && LightTypes.hasWhiteChannel(currentType)) {
            switch2Text.setText(currentType == LightTypes.lightRgbcw ? R.string.switch_cool_warm : R.string.switch_white_light);
            llSwitch2.setVisibility(View.VISIBLE);
        } else {
            llSwitch2.setVisibility(View.GONE);
        }
        if (currentType == LightTypes.lightCw) {
            picker.setMode(3);
            switch0Img.setImageResource(R.drawable.switch_night_light);
            switch0Text.setText(R.string.night_light);
            switch1Img.setImageResource(R.drawable.switch_warm_autumn);
            switch1Text.setText(R.string.warm_autumn);
            dimmingGroup.setVisibility(View.VISIBLE);
        }
        if (currentType == LightTypes.lightW) {
            llSwitch.setVisibility(View.GONE);
            picker.setMode(5);
            dimmingGroup.setVisibility(View.GONE);
        }
        if (!LightTypes.isLight(devType)) {
            llSwitch0.setVisibility(View.INVISIBLE);
            llSwitch1.setVisibility(View.INVISIBLE);
            llSwitch0.setEnabled(false);
            llSwitch1.setEnabled(false);
            switch2Text.setVisibility(View.GONE);
        }
        picker.setVisibility(View.VISIBLE);
        // The toggle starts selected for modes 3 and 5 and unselected for mode 0, matching how
        // updateSwitchMode maps selection to a mode.
        llSwitch2.setSelected(picker.getMode() != 0);

        llSwitch2.setOnClickListener(v -> updateSwitchMode(llSwitch0, llSwitch1, dimmingGroup, switch2Text, switch0Img, switch0Text, switch1Img, switch1Text, v));

        // Lambdas can only capture effectively final locals, so the current brightness lives in
        // this holder, shared by the picker, seeker and preset handlers; it starts at full, 1.0.
        final MutableRef<Double> brightnessRef = new MutableRef<>(0d);
        brightnessRef.value = 1.0;
        if (picker.getMode() == 5) {
            // In mode 5 the angle is 360 * level / 2, so 180 degrees matches the starting level of
            // 1.0.
            picker.setAngel(180);
        }
        // While false, applyBrightness in mode 5 skips moving the picker, so a seeker update made
        // from the ring is not written back to the ring.
        AtomicBoolean suppress = new AtomicBoolean(true);
        picker.listeners.add((LightingPicker.OnColorChangeListener) (colorValue, fromUser) -> onPickerChanged(suppress, brightnessRef, colorValue, fromUser));
        TextView brightnessLabel = layout.findViewById(R.id.tv_brt);
        brightnessSeeker.setOnSeekBarChangeListener((newProgress, fromUser) -> applyBrightness(dimmingGroup, dimmingToggle, suppress, brightnessRef, brightnessLabel, newProgress, fromUser));
        llSwitch0.setOnClickListener(v -> applyCoolPreset(brightnessRef, v));
        llSwitch1.setOnClickListener(v -> applyWarmPreset(brightnessRef, v));

        return layout;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    private static void toggleSelected(View ti, View view) {
        ti.setSelected(!ti.isSelected());
    }

    /**
     * Reacts only to user drags and sends a level at least 0.05: mode 5 sends it directly as an XY
     * level, the other modes store it in brightnessRef and resend the picker's color at that
     * brightness.
     */
    private void applyBrightness(LinearLayout gc, View colorSel, AtomicBoolean suppress, MutableRef<Double> brightnessRef, TextView brightnessText, double newProgress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        double value = newProgress;
        if (value < 0.05) {
            value = 0.05;
        }
        // With the dimming toggle selected in mode 3, the ring follows the level: 0.5 gives an
        // angle of 90.
        if (picker.getMode() == 3 && gc.getVisibility() == View.VISIBLE && colorSel.isSelected()) {
            picker.setAngel(value * 360 / 2);
        }
        if (picker.getMode() == 5) {
            Util.ColorXY xy = new Util.ColorXY(0.0, value);
            NetworkUiHelper.sendContext(shortId, new ActContext.RGBCWContext(xy));
            if (suppress.get()) {
                picker.setAngel(360 * value / 2);
            }
        } else {
            brightnessRef.value = value;
            applyColorTemp(picker.getColor(brightnessRef.value), picker.getMode() == 0, fromUser);
        }
        // The label truncates: 0.05 shows 5%, 0.999 shows 99%.
        brightnessText.setText(getString(R.string.brightness) + ": " + (int) (value * 100) + "%");
    }

    /**
     * Flips the toggle, then picks the mode: unselected gives 0, selected gives 5 for lightRgbw
     * and 3 otherwise; the presets, dimming row and labels are then rebuilt for that mode.
     */
    void updateSwitchMode(LinearLayout llSwitch0, LinearLayout llSwitch1, LinearLayout dimmingGroup, TextView switch2Text, ImageView switch0Img, TextView switch0Text, ImageView switch1Img, TextView switch1Text, View view) {
        UiHelper.PressAnimations.animatePress(view).start();
        view.setSelected(!view.isSelected());
        picker.setMode(!view.isSelected() ? 0 : currentType == LightTypes.lightRgbw ? 5 : 3);
        if (picker.getMode() == 5) {
            llSwitch0.setVisibility(View.GONE);
            llSwitch1.setVisibility(View.GONE);
            dimmingGroup.setVisibility(View.GONE);
            switch2Text.setText(currentType == LightTypes.lightRgbcw || currentType == LightTypes.lightRgbw ? R.string.switch_colorful : R.string.switch_cool_warm);
        } else {
            // Presets reappear only for light devices, matching the isLight check in
            // createContentView.
            if (LightTypes.isLight(devType)) {
                llSwitch0.setVisibility(View.VISIBLE);
                llSwitch1.setVisibility(View.VISIBLE);
            }
            if (picker.getMode() == 0) {
                dimmingGroup.setVisibility(View.GONE);
                switch0Img.setImageResource(R.drawable.switch_dream);
                switch0Text.setText(R.string.dream);
                switch1Img.setImageResource(R.drawable.switch_colorful);
                switch1Text.setText(R.string.colorful);
                switch2Text.setText(currentType == LightTypes.lightRgbcw ? R.string.switch_cool_warm : R.string.switch_white_light);
            } else if (picker.getMode() == 3) {
                switch0Img.setImageResource(R.drawable.switch_night_light);
                switch0Text.setText(R.string.night_light);
                switch1Img.setImageResource(R.drawable.switch_warm_autumn);
                switch1Text.setText(R.string.warm_autumn);
                switch2Text.setText(R.string.switch_rgb);
                dimmingGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleModeClick(TextView modeOn, View view) {
        boolean isOn = view == modeOn;
        NetworkUiHelper.setPower(shortId, isOn);
        animateScale(view, 1.2f);
    }

    /**
     * warm is true when the picker is in mode 0, which sends the whole color; otherwise the hue is
     * sent as an XY position with the color's brightness, and the label maps hue 0 to 6000K, 0.5
     * to 4500K and 1.0 to 3000K.
     */
    private void applyColorTemp(Util.UIColor color, boolean warm, boolean fromUser) {
        // Both callers pass their fromUser flag, so changes made by code send nothing.
        if (!fromUser) return;
        if (warm) {
            ActContext.RGBCWContext context = new ActContext.RGBCWContext(color, !fromUser);
            NetworkUiHelper.sendContext(shortId, context, fromUser);
        } else {
            double temp = color.getHue();
            ActContext.RGBCWContext context = new ActContext.RGBCWContext(new Util.ColorXY(temp, color.getBrightness()), !fromUser);
            NetworkUiHelper.sendContext(shortId, context, fromUser);
            tempText.setText((int) (6000 - temp * 3000) + "K");
        }
    }

    /**
     * Does nothing in mode 5; mode 0 and mode 3 each send a fixed channel array with the stored
     * brightness and brightnessScale.
     */
    private void applyWarmPreset(MutableRef<Double> brightnessRef, View view) {
        animatePress(view);
        int mode = picker.getMode();
        if (mode == 5) return;
        ActContext.RGBCWContext context = mode == 0 ? new ActContext.RGBCWContext(brightnessRef.value, new double[]{1, 1, 1}, 2, brightnessScale) : new ActContext.RGBCWContext(brightnessRef.value, new double[]{0, 0, 0, 1, 1}, 2, brightnessScale);
        NetworkUiHelper.sendContext(shortId, context);
    }

    private void onPickerChanged(AtomicBoolean suppress, MutableRef<Double> brightnessRef, Util.UIColor colorValue, boolean fromUser) {
        if (fromUser && picker.getMode() == 5) {
            // fold the picker position (0..1 around the ring) into a 0..1 brightness
            double color = colorValue.getHue();
            // A hue of 0.25 gives 0.5, 0.5 gives 1.0, 0.75 gives 0.5 and 1.0 gives 0, so both
            // halves of the ring map onto the same levels.
            if (color > 0.5) {
                color = 1.0 - (color - 0.5) * 2;
            } else {
                color = color * 2;
            }
            ActContext.RGBCWContext context = new ActContext.RGBCWContext(new Util.ColorXY(0, color));
            NetworkUiHelper.sendContext(shortId, context);
            // Clearing suppress around setProgress keeps applyBrightness from moving the picker
            // back while the seeker catches up.
            suppress.set(false);
            brightnessSeeker.setProgress(color);
            suppress.set(true);
        } else {
            // Also reached for changes made by code, which applyColorTemp ignores.
            applyColorTemp(picker.getColor(brightnessRef.value), picker.getMode() == 0, fromUser);
        }
    }

    /**
     * Steps the seeker down by 0.01 with a floor of 0.05: 0.055 becomes 0.05.
     */
    private void openLocationSettings(View view) {
        double progress = brightnessSeeker.getProgress();
        progress -= 0.01;
        if (progress < 0.05) {
            progress = 0.05;
        }
        brightnessSeeker.setProgress(progress);
        AppHelper.pulseView(view);
    }

    /**
     * Does nothing in mode 5; mode 0 sends the preset with code 3, any other mode sends the fixed
     * XY pair (0.5, 0.1).
     */
    private void applyCoolPreset(MutableRef<Double> brightnessRef, View view) {
        animatePress(view);
        int mode = picker.getMode();
        if (mode == 5) return;
        ActContext.RGBCWContext context = mode == 0 ? new ActContext.RGBCWContext(brightnessRef.value, new double[]{1, 1, 1}, 3, brightnessScale) : new ActContext.RGBCWContext(new Util.ColorXY(0.5, 0.1));
        NetworkUiHelper.sendContext(shortId, context);
    }

    private void openBluetoothSettings(View view) {
        double progress = brightnessSeeker.getProgress();
        // A level at or below the 0.05 floor jumps to 0.06; any other level rises by 0.01, so 0.40
        // becomes 0.41.
        progress = progress <= 0.05 ? 0.06 : progress + 0.01;
        brightnessSeeker.setProgress(progress);
        AppHelper.pulseView(view);
    }

    private void refreshNetwork() {
        brightnessSeeker.setProgress(1.0, false);
    }

}
