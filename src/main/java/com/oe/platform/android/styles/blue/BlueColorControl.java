/*
 * Controls a light's color from the blue-theme control page. It reads the device short id from the
 * arguments, derives channel support from the device type, and picks one of three modes: hue,
 * cold/warm white, or fixed color with brightness presets. refreshModeViews redraws the eight
 * swatches, their labels and the effect buttons for the current mode. Swatch taps and the two
 * ColorSeeker bars feed the shared mode, brightness and slider positions into sendColorValue; the
 * effect buttons send contexts through NetworkUiHelper.sendContext. Each touch first calls
 * refreshParentLight, which requires the parent fragment to be a BlueLightControl.
 */
package com.oe.platform.android.styles.blue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.ColorSeeker;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.Util;

public class BlueColorControl extends BaseFragment {
    @BindView(R.id.iv_red)
    ImageView ivRed;
    @BindView(R.id.tv_origin)
    TextView tvOrigin;
    @BindView(R.id.iv_orange)
    ImageView ivOrange;
    @BindView(R.id.tv_yellow)
    TextView tvYellow;
    @BindView(R.id.iv_yellow)
    ImageView ivYellow;
    @BindView(R.id.tv_green)
    TextView tvGreen;
    @BindView(R.id.iv_green)
    ImageView ivGreen;
    @BindView(R.id.tv_cyan)
    TextView tvCyan;
    @BindView(R.id.iv_cyan)
    ImageView ivCyan;
    @BindView(R.id.tv_blue)
    TextView tvBlue;
    @BindView(R.id.iv_blue)
    ImageView ivBlue;
    @BindView(R.id.tv_purple)
    TextView tvPurple;
    @BindView(R.id.iv_purple)
    ImageView ivPurple;
    @BindView(R.id.tv_magenta)
    TextView tvMagenta;
    @BindView(R.id.iv_magenta)
    ImageView ivMagenta;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.sk_rgb)
    ColorSeeker skRgb;
    @BindView(R.id.sk_brt)
    ColorSeeker skBrt;
    @BindView(R.id.tv_red)
    TextView tvRed;
    @BindView(R.id.tv_night_light)
    TextView tvNightLight;
    @BindView(R.id.iv_night_light)
    ImageView ivNightLight;
    @BindView(R.id.tv_dream)
    TextView tvDream;
    @BindView(R.id.iv_dream)
    ImageView ivDream;
    @BindView(R.id.tv_colorful)
    TextView tvColorful;
    @BindView(R.id.tv_switch)
    TextView tvSwitch;
    @BindView(R.id.iv_colorful)
    ImageView ivColorful;
    @BindView(R.id.ll_colorful)
    LinearLayout llColorful;
    private final static String TAG60 = "BlueColorControl";
    private ImageView[] colorImages;
    private TextView[] colorLabels;
    private ImageView[] modeImages;
    private TextView[] modeLabels;
    /**
     * One row per swatch, in the same order as colorImages. Only column 0, a hue fraction, is
     * used, and only in RGB mode; for example, the fourth row's 1/3 puts the hue bar at one third.
     */
    private double[][] colorHsbTable = new double[][]{
            {0.0, 1.0, 1.0},
            {0.03f, 1.0, 1.0},
            {0.16f, 1.0, 1.0},
            {1.0 / 3.0, 1.0, 1.0},
            {0.48f, 1.0, 1.0},
            {2.0 / 3.0, 1.0, 1.0},
            {0.80f, 1.0, 1.0},
            {11.0 / 12.0, 1.0, 1.0},
    };
    /**
     * Cold/warm presets. When column 0 is nonzero, the hue bar is set to 1 minus it; for example,
     * 0.6 gives 0.4. Otherwise the hue bar goes to 1 and the brightness bar takes column 1.
     */
    private float[][] whiteRatioTable = new float[][]{
            {1.0f, 0.0f},
            {0.6f, 0.0f},
            {0.3f, 0.0f},
            {0.1f, 0.0f},
            {0.0f, 0.1f},
            {0.0f, 0.5f},
            {0.0f, 0.8f},
            {0.0f, 1.0f},
    };
    /**
     * Fixed-mode brightness presets. Each swatch label shows the preset as a whole percent, so
     * 0.03 reads "3%". Its alpha is 1 - level + 0.1, so level 1.0 gives alpha 0.1.
     */
    private float[] brightnessLevels = new float[]{
            0.03f,
            0.05f,
            0.1f,
            0.15f,
            0.3f,
            0.5f,
            0.75f,
            1.0f,
    };
    /**
     * RGB-mode swatch backgrounds, indexed like colorImages and colorNameIds.
     */
    private int[] colorBackgroundIds = new int[]{
            R.drawable.blue_control_red,
            R.drawable.blue_control_oringe,
            R.drawable.blue_control_yellow,
            R.drawable.blue_control_green,
            R.drawable.blue_control_cyan,
            R.drawable.blue_control_blue,
            R.drawable.blue_control_purple,
            R.drawable.blue_control_magenta,
    };
    private int[] colorNameIds = new int[]{
            R.string.red,
            R.string.orange,
            R.string.yellow,
            R.string.green,
            R.string.cyan,
            R.string.blue,
            R.string.purple,
            R.string.magenta,
    };
    /**
     * Cold/warm-mode swatch backgrounds, indexed like colorImages.
     */
    private int[] warmColorIds = new int[]{
            R.drawable.blue_control_cw1,
            R.drawable.blue_control_cw2,
            R.drawable.blue_control_cw3,
            R.drawable.blue_control_cw4,
            R.drawable.blue_control_cw5,
            R.drawable.blue_control_cw6,
            R.drawable.blue_control_cw,
            R.drawable.blue_control_white,
    };
    private static final int MODE_RGB = 0;
    private static final int MODE_CW = 1;
    private static final int MODE_FIXED_COLOR = 2;
    /**
     * Shared by all listeners and reassigned by onSwitchClick; every send and redraw branches on
     * its current value.
     */
    private int mode = MODE_RGB;
    private int deviceId = -1;
    private int colorType;
    private float brightness = 1.0f;
    private double colorTempRatio = 0.3;
    /**
     * Computed once: 1000 × 0.3 / 255 ≈ 1.18, truncated to 1. That value goes into every effect
     * context sent below.
     */
    private int colorTemperature = (int) (1000d * colorTempRatio / 255);
    /**
     * createContentView sets supportsRgb from hasColdChannel, supportsCw from isRgbFamily and
     * supportsColorTemp from hasWhiteChannel.
     */
    private boolean supportsRgb = false;
    private boolean supportsCw = false;
    private boolean supportsColorTemp = false;

    /**
     * In CW mode the slider position is reversed, so hue 0.4 is sent as x = 0.6. RGB mode sends
     * the hue at full saturation. Fixed mode always sends 0.0, so only brightness changes.
     * Brightness comes from the shared field, not from a parameter.
     */
    private void sendColorValue(float hue, boolean set, boolean manual) {
        if (mode == MODE_CW) {
            NetworkUiHelper.setColorXy(deviceId, 1.0f - hue, brightness, manual, set);
        } else if (mode == MODE_RGB) {
            Util.UIColor colorHsb = new Util.UIColor(hue, 1.0, brightness);
            NetworkUiHelper.setColor(deviceId, colorHsb, manual, set);
        } else {
            NetworkUiHelper.setColorXy(deviceId, 0.0, brightness, manual, set);
        }
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_blue_control, container, false);
        unbinder = bindViews(this, v);
        if (getArguments() != null) {
            // With no arguments or no shortId, deviceId stays -1.
            deviceId = getArguments().getInt("shortId", -1);
        }
        NetworkModels.DeviceInfo deviceInfo = network.getDeviceInfoByShortId(deviceId);
        // An unknown device is treated as lightRgbcw, so all three capability flags then come from
        // that type.
        colorType = deviceInfo != null ? deviceInfo.getValue() : NetworkModels.DeviceCatalog.LightTypes.lightRgbcw;
        supportsRgb = NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(colorType);
        supportsCw = NetworkModels.DeviceCatalog.LightTypes.isRgbFamily(colorType);
        supportsColorTemp = NetworkModels.DeviceCatalog.LightTypes.hasWhiteChannel(colorType);
        // Start mode: isRgbFamily gives RGB, otherwise hasColdChannel gives CW, and a device with
        // neither starts in fixed mode.
        if (supportsCw) {
            mode = MODE_RGB;
        } else if (supportsRgb) {
            mode = MODE_CW;
        } else {
            mode = MODE_FIXED_COLOR;
        }
        // The mode switch is offered only when supportsCw holds together with supportsRgb or
        // supportsColorTemp.
        boolean needShowRgb = (supportsCw && supportsRgb) || (supportsCw && supportsColorTemp);

        ivSwitch.setVisibility(needShowRgb ? View.VISIBLE : View.GONE);

        colorImages = new ImageView[]{ivRed, ivOrange, ivYellow, ivGreen, ivCyan, ivBlue, ivPurple, ivMagenta};
        colorLabels = new TextView[]{tvRed, tvOrigin, tvYellow, tvGreen, tvCyan, tvBlue, tvPurple, tvMagenta};
        modeImages = new ImageView[]{ivNightLight, ivDream, ivColorful};
        modeLabels = new TextView[]{tvNightLight, tvDream, tvColorful};
        ivNightLight.setOnClickListener(this::onNightLightClick);
        ivDream.setOnClickListener(this::onDreamClick);
        ivColorful.setOnClickListener(this::onColorfulClick);
        // Must run after the arrays above are built, because refreshModeViews iterates them.
        refreshModeViews();
        // When the switch is hidden it gets no listener, so a later callOnClick on it does
        // nothing.
        ivSwitch.setOnClickListener(needShowRgb ? this::onSwitchClick : null);
        for (int i = 0; i < colorImages.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int fi = i;
            colorImages[i].setOnClickListener(view -> {
                        refreshParentLight();
                        if (mode == MODE_CW) {
                            // In CW mode, a nonzero column 0 moves only the hue bar; otherwise the
                            // hue bar goes to its end and the brightness bar takes column 1.
                            if (whiteRatioTable[fi][0] != 0) {
                                skRgb.setProgress(1.0f - whiteRatioTable[fi][0], false);
                            } else {
                                skRgb.setProgress(1.0f, false);
                                skBrt.setProgress(whiteRatioTable[fi][1], false);
                            }
                        } else {
                            if (mode == MODE_RGB) {
                                skRgb.setProgress((float) colorHsbTable[fi][0], false);
                            } else {
                                skBrt.setProgress(brightnessLevels[fi], false);
                            }
                        }

                        // Brightness is read back after the preset may have moved the bar, so the
                        // send uses the new level.
                        brightness = skBrt.getProgress();
                        // Sent as a set, with manual false, because it comes from a preset rather
                        // than a drag.
                        sendColorValue(skRgb.getProgress(), true, false);

                        // All check marks are cleared first, so only the tapped swatch shows one.
                        for (ImageView iv : colorImages) {
                            iv.setImageDrawable(null);
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.checked);
                        // Only index 7, the last swatch, gets a dark translucent tick in CW mode;
                        // every other case uses white.
                        int color = mode == MODE_CW && fi >= colorImages.length - 1 ? Color.parseColor("#33000000") : Color.WHITE;
                        DrawableCompat.setTint(drawable, color);
                        colorImages[fi].setImageDrawable(drawable);
                    }
            );
        }
        // The brightness bar starts at full, matching the brightness field's initial 1.0.
        skBrt.setProgress(1.0f, false);
        skRgb.setOnSeekListener(new ColorSeeker.OnSeekListener() {
            @Override
            public int getColorAt(float hue, boolean set) {
                int color;
                sendColorValue(hue, set, true);
                if (mode == MODE_CW) {
                    double colorTemperature = 1 - hue;
                    if (colorTemperature <= 0.15) {
                        colorTemperature = 0.15;
                    }
                    color = Color.argb((int) (255 * colorTemperature), 0xff, 0xab, 0x71);
                } else {
                    color = new Util.UIColor(hue, 1.0f, 1.0f).toArgb();
                }
                return color;
            }

            @Override
            public void onSeekStart() {
                refreshParentLight();
            }

            @Override
            public void onSeekStop() {
                // Sends the final position once more as a set when the drag ends.
                sendColorValue(skRgb.getProgress(), true, true);
            }
        });
        skBrt.setOnSeekListener(new ColorSeeker.OnSeekListener() {
            @Override
            public int getColorAt(float brightness, boolean set) {
                // Updates the shared field first, because sendColorValue reads brightness from it.
                BlueColorControl.this.brightness = brightness;
                // Overlay alpha is max(1 - b, 0.15) × 170. For example, b = 0.5 gives 85, and b =
                // 0.95 gives 25.
                int alpha = (int) ((1 - BlueColorControl.this.brightness > 0.15f ? 1 - BlueColorControl.this.brightness : 0.15f) * 170f);
                sendColorValue(skRgb.getProgress(), set, true);
                return Color.argb(alpha, 0x00, 0x00, 0x00);
            }

            @Override
            public void onSeekStart() {
                refreshParentLight();
            }

            @Override
            public void onSeekStop() {
                // Repeats the last position with set true, so the end of a drag is always sent as
                // a set.
                getColorAt(skBrt.getProgress(), true);
            }
        });

        return (LinearLayout) v;
    }

    /**
     * Throws ClassCastException if the parent is not a BlueLightControl, and NullPointerException
     * if there is no parent.
     */
    private void refreshParentLight() {
        ((BlueLightControl) getParentFragment()).setToggleState(true, false);
    }

    private void onDreamClick(View view) {
        animatePress(view);
        ActContext.RGBCWContext context;
        if (mode != MODE_RGB) {
            // Outside RGB mode a five-value array is sent; in RGB mode a three-value one. Both use
            // mode index 2 and the current brightness bar.
            context = new ActContext.RGBCWContext(skBrt.getProgress(), new double[]{0d, 0d, 0d, 1d, 1d}, 2, colorTemperature);
        } else {
            context = new ActContext.RGBCWContext(skBrt.getProgress(), new double[]{1d, 1d, 1d}, 2, colorTemperature);
        }
        NetworkUiHelper.sendContext(deviceId, context);
    }

    private void onSwitchClick(View view) {
        animatePress(view);
        // A device with both flags toggles RGB and CW; any other device toggles RGB and fixed
        // mode.
        if (supportsCw && supportsRgb) {
            mode = (mode == MODE_RGB) ? MODE_CW : MODE_RGB;
        } else {
            mode = (mode == MODE_RGB) ? MODE_FIXED_COLOR : MODE_RGB;
        }
        refreshModeViews();
    }

    private void refreshModeViews() {
        // The icon shows the mode the switch will go to.
        ivSwitch.setImageResource(mode == MODE_RGB ? R.drawable.blue_switch_cw : R.drawable.blue_switch_rgb);
        skRgb.setBackgroundResource(mode == MODE_CW ? R.drawable.cw_bar : R.drawable.green_rgb_bar);
        skRgb.setProgress(skRgb.getProgress(), false);
        skRgb.setVisibility(mode == MODE_FIXED_COLOR ? View.GONE : View.VISIBLE);
        switch (mode) {
            case MODE_RGB:
                for (int i = 0; i < colorImages.length; i++) {
                    colorImages[i].setBackgroundResource(colorBackgroundIds[i]);
                    colorImages[i].setImageDrawable(null);
                    colorImages[i].setAlpha(1.0f);
                    colorLabels[i].setText(colorNameIds[i]);
                }
                for (int i = 0; i < modeImages.length; i++) {
                    modeLabels[i].setVisibility(View.VISIBLE);
                    modeImages[i].setVisibility(View.VISIBLE);
                }
                llColorful.setVisibility(View.VISIBLE);
                tvDream.setText(R.string.dream);
                ivDream.setBackgroundResource(R.drawable.switch_dream);
                ivColorful.setBackgroundResource(R.drawable.switch_colorful);
                tvColorful.setText(R.string.colorful);
                // Same condition as in createContentView, so the switch is shown again on
                // returning to RGB mode.
                boolean canSwitch = (supportsCw && supportsRgb) || (supportsCw && supportsColorTemp);
                ivSwitch.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
                ivSwitch.setClickable(true);
                tvSwitch.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
                break;
            case MODE_CW:
            case MODE_FIXED_COLOR:
                // One drawable instance is shared as the background of all eight fixed-mode
                // swatches.
                Drawable drawable = getResources().getDrawable(R.drawable.blue_control_cw5);
                for (int i = 0; i < colorImages.length; i++) {
                    colorImages[i].setImageDrawable(null);
                    if (mode == MODE_CW) {
                        colorImages[i].setAlpha(1.0f);
                        colorImages[i].setBackgroundResource(warmColorIds[i]);
                        colorLabels[i].setText("");
                    } else {
                        // For example, preset 0.5 gives alpha 0.6 and label "50%".
                        colorImages[i].setAlpha(1 - brightnessLevels[i] + 0.1f);
                        colorImages[i].setBackground(drawable);
                        colorLabels[i].setText((int) (brightnessLevels[i] * 100) + "%");
                    }
                }
                tvDream.setText(mode == MODE_CW ? R.string.warm_autumn : R.string.stars);
                ivDream.setBackgroundResource(R.drawable.switch_warm_autumn);
                ivColorful.setBackgroundResource(R.drawable.blue_switch_rgb);
                tvColorful.setText(R.string.switch_mode);
                // In CW and fixed mode the switch is hidden and not clickable; the colorful button
                // becomes the way back to RGB mode.
                ivSwitch.setVisibility(View.INVISIBLE);
                ivSwitch.setClickable(false);
                tvSwitch.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void onColorfulClick(View view) {
        animatePress(view);
        if (mode == MODE_RGB) {
            NetworkUiHelper.sendContext(deviceId, new
                    ActContext.RGBCWContext(skBrt.getProgress(), new double[]{1d, 1d, 1d}, 2, colorTemperature));
        } else {
            // callOnClick runs the switch's listener even while the view is not clickable, so this
            // leaves CW or fixed mode whenever that listener was set.
            ivSwitch.callOnClick();
        }
    }

    private void onNightLightClick(View view) {
        animatePress(view);
        ActContext.RGBCWContext ctx;
        // Devices with a cold channel get an xy night color; the rest get HSB with zero saturation
        // at brightness 0.1.
        if (NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(colorType)) {
            ctx = new ActContext.RGBCWContext(new Util.ColorXY(0.5d, 0.1d));
        } else {
            ctx = new ActContext.RGBCWContext(new Util.UIColor(0d, 0d, 0.1d));
        }
        NetworkUiHelper.sendContext(deviceId, ctx);
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
