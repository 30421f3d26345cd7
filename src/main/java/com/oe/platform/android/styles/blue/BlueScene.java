/*
 * Scene picker for one light: thirteen image tiles each send a preset color sequence to the device
 * whose id arrives as shortId, and the chosen tile gets a checkmark. createContentView binds the
 * views, builds the tile array in the same order as scenePresets, wraps sendPreset in a
 * CommandSender and restores the sync switch from saved settings. A tap also turns the parent
 * BlueLightControl's toggle on, so this page must be hosted inside that fragment.
 */
package com.oe.platform.android.styles.blue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.NetworkUiHelper;
import com.dalvetec.utils.Util;
import com.ws.up.frame.actions.ActContext;

public class BlueScene extends BaseFragment {
    private static final String TAG = BlueScene.class.getSimpleName();

    @BindView(R.id.iv_rainbow_flash)
    ImageView ivRainbowFlash;
    @BindView(R.id.iv_rainbow_flash_slow)
    ImageView ivRainbowFlashSlow;
    @BindView(R.id.iv_rainbow_breath)
    ImageView ivRainbowBreath;
    @BindView(R.id.iv_rainbow_breath_slow)
    ImageView ivRainbowBreathSlow;
    @BindView(R.id.iv_red_breath)
    ImageView ivRedBreath;
    @BindView(R.id.iv_blue_breath)
    ImageView ivBlueBreath;
    @BindView(R.id.iv_green_breath)
    ImageView ivGreenBreath;
    @BindView(R.id.iv_yellow_breath)
    ImageView ivYellowBreath;
    @BindView(R.id.iv_cyan_breath)
    ImageView ivCyanBreath;
    @BindView(R.id.iv_purple_breath)
    ImageView ivPurpleBreath;
    @BindView(R.id.iv_red_blue_flash)
    ImageView ivRedBlueFlash;
    @BindView(R.id.iv_red_green_flash)
    ImageView ivRedGreenFlash;

    @BindView(R.id.iv_blue_green_flash)
    ImageView ivBlueGreenFlash;

    /**
     * Both senders are null until createContentView creates them.
     */
    private Util.CommandSender<double[][]> rgbSender;
    private Util.CommandSender<byte[]> sceneSender;

    /**
     * Thirteen raw scene commands in the same order as the tiles; each row is either three or five
     * bytes long.
     */
    public static final byte[][] sceneCommands = {
            {0x01, 0x00, 0x25},         // 彩光闪烁
            {0x01, 0x00, (byte) 0xA0},  // 彩光闪烁 - 慢
            {0x01, 0x08, 0x05},         // 彩光呼吸
            {0x01, 0x20, 0x0A},         // 彩光呼吸 - 慢

            {0x02, 0x02, 0x04, 0x01, 0x00}, // 红光呼吸
            {0x02, 0x02, 0x04, 0x06, 0x00}, // 蓝光呼吸
            {0x02, 0x02, 0x04, 0x04, 0x00}, // 绿光呼吸
            {0x02, 0x02, 0x04, 0x03, 0x00}, // 黄色呼吸
            {0x02, 0x02, 0x04, 0x05, 0x00}, // 青色呼吸
            {0x02, 0x02, 0x04, 0x07, 0x00}, // 紫色呼吸
            {0x02, 0x00, 0x20, 0x01, 0x06}, // 红蓝闪
            {0x02, 0x00, 0x20, 0x01, 0x04}, // 红绿闪
            {0x02, 0x00, 0x20, 0x06, 0x04}  // 蓝绿闪
    };
    /**
     * Stays -1 until the arguments supply shortId, and remains -1 if they omit it.
     */
    private int shortId = -1;
    @BindView(R.id.enable_sync_scene)
    Switch sEnableSyncScene;

    private long sendCommand(long delay, byte[] command) {
        // Sends the bytes as a FastDataContext, with 1 as its first argument, to shortId and
        // returns the constant 500.
        NetworkUiHelper.sendContext(shortId, new ActContext.FastDataContext((byte) 1, command));
        return 500L;
    }

    private long sendPreset(long delay, double[][] values) {
        // Builds one RGBCW context from all the rows at once, carrying the sync switch state. It
        // returns 100 per row plus 300: a six-row preset gives 900 and a two-row preset gives 500.
        NetworkUiHelper.sendContext(shortId, ActContext.RGBCWContext.fromArrays(values, sEnableSyncScene.isChecked()));
        long d = values.length * 100 + 300;

        return d;
    }

    /**
     * Turns the parent's toggle on first, then sends preset idx. It clears every tile's drawable
     * so that only the tapped tile shows the checkmark; idx indexes both items and scenePresets.
     */
    private void selectScene(int idx, ImageView[] items, View v) {
        ((BlueLightControl) getParentFragment()).setToggleState(true, false);
        rgbSender.send(scenePresets[idx]);
        for (ImageView item : items) {
            item.setImageDrawable(null);
        }
        items[idx].setImageResource(R.drawable.checked);
    }

    private static void saveSyncSetting(CompoundButton b, boolean checked) {
        // Stored under scene.enableSync, the same key that createContentView reads, with a default
        // of false.
        AppSettings.putPref("scene.enableSync", (Boolean) checked);
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_scene, container, false);
        // Views must be bound before the tile array below reads the fields.
        unbinder = bindViews(this, view);
        if (getArguments() != null) {
            shortId = getArguments().getInt("shortId", -1);
        }

        // The order must match scenePresets, since the tile index selects the preset.
        ImageView[] items = new ImageView[]{ivRainbowFlash,
                ivRainbowFlashSlow,
                ivRainbowBreath,
                ivRainbowBreathSlow,
                ivRedBreath,
                ivBlueBreath,
                ivGreenBreath,
                ivYellowBreath,
                ivCyanBreath,
                ivPurpleBreath,
                ivRedBlueFlash,
                ivRedGreenFlash,
                ivBlueGreenFlash
        };

        rgbSender = new Util.CommandSender<>(this::sendPreset);
        sceneSender = new Util.CommandSender<>(this::sendCommand);

        // idx is copied into a final local so each listener keeps its own index.
        for (int i = 0; i < items.length; i++) {
            final int idx = i;
            items[i].setOnClickListener((v) -> {
                selectScene(idx, items, v);
            });
        }

        // The saved value is restored before the listener is attached, so loading it doesn't write
        // it back.
        sEnableSyncScene.setChecked(AppSettings.getPref("scene.enableSync", false));
        sEnableSyncScene.setOnCheckedChangeListener((b, checked) -> saveSyncSetting(b, checked));

        // The layout's root must be a LinearLayout or this cast throws.
        return (LinearLayout) view;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    /**
     * Thirteen presets of 7-value rows, each sent whole by sendPreset. The first four have six
     * rows and the rest have two, which sets the duration sendPreset returns.
     */
    private final double[][] scenePresets[] = new double[][][]{
            {{0, 1, 1, 0, 0, 0, 0.5}, {0.166666667, 1, 1, 0, 0, 0, 0.5}, {0.33333333, 1, 1, 0, 0, 0, 0.5}, {0.50000000, 1, 1, 0, 0, 0, 0.5}, {0.666666666, 1, 1, 0, 0, 0, 0.5}, {0.83333333, 1, 1, 0, 0, 0, 0.5}},
            {{0, 1, 1, 0, 0, 0, 1.5}, {0.166666667, 1, 1, 0, 0, 0, 1.5}, {0.33333333, 1, 1, 0, 0, 0, 1.5}, {0.50000000, 1, 1, 0, 0, 0, 1.5}, {0.666666666, 1, 1, 0, 0, 0, 1.5}, {0.83333333, 1, 1, 0, 0, 0, 1.5}},
            {{0, 0.97, 1, 0, 0, 4, 0}, {0.166666667, 0.97, 1, 0, 0, 4, 0}, {0.33333333, 0.97, 1, 0, 0, 4, 0}, {0.50000000, 0.97, 1, 0, 0, 4, 0}, {0.666666666, 0.97, 1, 0, 0, 4, 0}, {0.83333333, 0.97, 1, 0, 0, 4, 0}},
            {{0, 0.97, 1, 0, 0, 8, 0}, {0.166666667, 0.97, 1, 0, 0, 8, 0}, {0.33333333, 0.97, 1, 0, 0, 8, 0}, {0.50000000, 0.97, 1, 0, 0, 8, 0}, {0.666666666, 0.97, 1, 0, 0, 8, 0}, {0.83333333, 0.97, 1, 0, 0, 8, 0}},
            {{0.0, 1, 1, 0, 0, 1, 0}, {0, 1, 0, 0, 0, 1, 0.2}},
            {{0.6667, 1, 1, 0, 0, 1, 0}, {0.6667, 1, 0, 0, 0, 1, 0.2}},
            {{0.3333, 1, 1, 0, 0, 1, 0}, {.3333, 1, 0, 0, 0, 1, 0.2}},
            {{0.1600, 1, 1, 0, 0, 1, 0}, {.1600, 1, 0, 0, 0, 1, 0.2}},
            {{0.4800, 1, 1, 0, 0, 1, 0}, {.4800, 1, 0, 0, 0, 1, 0.2}},
            {{0.8000, 1, 1, 0, 0, 1, 0}, {.8000, 1, 0, 0, 0, 1, 0.2}},
            {{0, 1, 1, 0, 0, 0, 0.5}, {.6667, 1, 1, 0, 0, 0, 0.5}},
            {{0, 1, 1, 0, 0, 0, 0.5}, {.3333, 1, 1, 0, 0, 0, 0.5}},
            {{0.3333, 1, 1, 0, 0, 0, 0.5}, {0.6667, 1, 1, 0, 0, 0, 0.5}}
    };
}
