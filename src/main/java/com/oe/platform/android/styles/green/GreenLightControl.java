/*
 * Shows a control page for one light or a group, addressed by the shortId argument, and turns
 * touches into light commands. createContentView inflates and binds the views, resolves the device
 * type to pick the first control mode and the visible switches, and wires the TouchPicker, the
 * bottom switches and the speed SeekBar. Each touch move builds an RGBCWContext for the current
 * mode and recolors the page to match. The context is sent only when a 100 ms Util.Gap lets it
 * pass or the finger lifts. The scene grid plays one of the presets through sceneCallback, which
 * scales two columns of each row by the SeekBar before sending. The fields mode, themeColor,
 * sceneIndex and deviceType are shared by these paths, and onResumeHook and onPauseHook add and
 * remove the listener that keeps the on/off buttons in step with the device link.
 */
package com.oe.platform.android.styles.green;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Objects;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.ConfigStore;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.TouchPicker;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.dalvetec.utils.ColorUtils;
import com.dalvetec.utils.Util;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightTypes;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.ui.config.UiHelper;

/**
 * 灯控制页面
 * <p/>
 * 色温+亮度
 * 彩光
 */
public class GreenLightControl extends BaseFragment {
    private final static String TAG = "GreenLightControl";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.touch_picker)
    TouchPicker mTouchPicker;
    @BindView(R.id.switch_on)
    TextView mSwitchOn;
    @BindView(R.id.switch_off)
    TextView mSwitchOff;
    @BindView(R.id.rl_scene)
    LinearLayout mLlScene;
    @BindView(R.id.rv_scene)
    RecyclerView mRvScene;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.switch_cw)
    ImageView mSwitchCw;
    @BindView(R.id.switch_color)
    ImageView mSwitchColor;
    @BindView(R.id.switch_brt)
    ImageView mSwitchBrt;
    @BindView(R.id.switch_scene)
    ImageView mSwitchScene;
    @BindView(R.id.switch_about)
    ImageView mSwitchAbout;
    private LinearLayout rootLayout;
    @BindView(R.id.sb_speed)
    SeekBar mSbSpeed;
    @BindView(R.id.tv_brightness)
    TextView mTvBrightness; // 当前亮度
    /**
     * Stays -1 only when the fragment has no arguments. createContentView then shows error 1002
     * and leaves the page.
     */
    private int shortId = -1;
    private boolean isGroup;
    /**
     * Current page background color, with -1 meaning none chosen yet. refreshBackground replaces
     * -1 with a default for the device type, and the mode switches and onMove overwrite it.
     */
    private int themeColor = -1;
    /**
     * Last color picked in color or CW mode. onMove reads its brightness for the percentage label,
     * so in brightness mode the label keeps the previous color's value unless the device-type
     * override applies.
     */
    private Util.UIColor currentColor = new Util.UIColor(0, 0, 0);
    /**
     * Integer.MIN_VALUE until a single device's type is resolved. For groups it keeps that value,
     * and refreshBackground treats it like the RGB types.
     */
    private int deviceType = Integer.MIN_VALUE;
    /**
     * Null until createContentView picks a mode. A group page only sets it when it is still null,
     * so a recreated view keeps the earlier mode.
     */
    private ControlMode mode = null;
    /**
     * Index into presets of the last scene played, or -1 if none. The SeekBar listener replays it,
     * and the adapter draws a border around that cell.
     */
    private int sceneIndex = -1;

    /**
     * Mixes the picker position into a tint of one fixed base color. It keeps the base hue and
     * scales the second component by 1 - x and the third by y, both times the base brightness. For
     * example, refreshBackground passes (0.1, 1.0), which gives 0.9 and 1.0 times that brightness.
     */
    private int positionToColor(float x, float y) {
        Util.UIColor uiColor = new Util.UIColor(255, 126, 45);
        return new Util.UIColor(
                uiColor.getHue(),
                uiColor.getBrightness() * (1 - x),
                uiColor.getBrightness() * y
        ).toArgb();
    }

    /**
     * Scales columns 5 and 6 of every row in place and sends the rows as one RGBCWContext. The
     * caller must pass a copy, which is why playScene clones the presets. The 500 divisors assume
     * the SeekBar max of 1000 set in createContentView.
     */
    private long applyScenePresets(long since, double[][] arr) {
        double max = (double) mSbSpeed.getMax();
        double progress = (double) mSbSpeed.getProgress();
        // scale starts as the distance from the right end of the bar. Progress 1000 gives 0, which
        // maps to 0.2. Progress 750 gives 250, which maps to 0.8 * 0.5 + 0.2 = 0.6. Progress 500
        // gives 500, which takes the else branch: 5 - 1 * 4 = 1.0. Progress 0 gives 1000, which
        // maps to 5.0. So moving the thumb right lowers the multiplier from 5 down to 0.2.
        double scale = (max - progress) * 1.0;
        if (scale / max < 0.5) {
            scale = 0.8 * (scale / 500.0) + 0.2;
        } else {
            scale = 5.0 - ((max - scale) / 500.0) * 4.0;
        }

        for (double[] ds : arr) {
            ds[5] = ds[5] * scale;
            ds[6] = ds[6] * scale;
        }

        ActContext.RGBCWContext context = ActContext.RGBCWContext.fromArrays(arr);
        NetworkUiHelper.sendContext(shortId, context);
        // Returned to sceneCallback. For the eight-row party scene this is 8 * 100 + 350 = 1150.
        return arr.length * 100 + 350; // 动画持续的时间
    }

    /**
     * Sends a scene by index and remembers it in sceneIndex. The outer array and each row are
     * cloned, so applyScenePresets' in-place scaling never builds up across plays or SeekBar
     * moves.
     */
    private void playScene(int sceneIndex, boolean repeat) {
        double[][] copy = presets[sceneIndex].clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] = copy[i].clone();
        }
        sceneCallback.send(copy);

        this.sceneIndex = sceneIndex;
    }

    /**
     * Routes every scene play through applyScenePresets. playScene's send(copy) hands it the
     * cloned rows.
     */
    private Util.CommandSender<double[][]> sceneCallback = new Util.CommandSender<>(this::applyScenePresets);

    /**
     * Switches to brightness-only mode. The picker's color bar is hidden and sliding is turned
     * off, so only the vertical position matters.
     */
    private void selectBrightnessMode(View statusBar, View view) {
        UiHelper.animatePress(view).start();

        mSwitchBrt.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchCw.setBackgroundColor(0);
        mSwitchColor.setBackgroundColor(0);
        mode = ControlMode.MODE_BRT;

        mTouchPicker.setColorBarVisibility(View.INVISIBLE);
        mTouchPicker.setSlideDisabled(true);

        // The page becomes black with alpha scaled by the picker's vertical position, e.g. 0.5
        // gives alpha 127.
        themeColor = ColorUtils.argb((int) (255 * mTouchPicker.getVPercent()), 0, 0, 0);
        rootLayout.setBackgroundColor(themeColor);
        if (statusBar != null)
            statusBar.setBackgroundColor(themeColor);

        mLlScene.setVisibility(View.GONE);
        mTouchPicker.setVisibility(View.VISIBLE); // 显示取色器的部分

        mSwitchScene.setBackgroundColor(0);
    }

    /**
     * Opens the edit page for a group, passing its shortId, trimmed title and an edit flag. For a
     * single device it opens the about page with only the shortId.
     */
    private void openAbout(View view) {
        UiHelper.animatePress(view).start();
        Bundle args;
        Class<? extends BaseFragment> c;
        if (isGroup) {
            args = new Bundle();
            args.putInt("shortId", shortId);
            args.putString("name", mTvTitle.getText().toString().trim());
            args.putBoolean("isEdit", true);
            c = GreenEditGroup2.class;
        } else {
            args = new Bundle();
            args.putInt("shortId", shortId);
            c = GreenAboutDevice.class;
        }

        openPageWithArgs(c, args);
    }

    /**
     * Switches to full-color mode. The starting background uses the same hue/full/vertical mapping
     * that onMove uses in this mode, so the page color doesn't jump on the first touch.
     */
    private void selectColorMode(View statusBar, View view) {
        UiHelper.animatePress(view).start();

        mTouchPicker.setColorBarResource(R.drawable.green_rgb_bar);
        mTouchPicker.setColorBarVisibility(View.VISIBLE);

        mSwitchColor.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchCw.setBackgroundColor(0);
        mSwitchBrt.setBackgroundColor(0);

        mode = ControlMode.MODE_COLOR;
        mTouchPicker.setSlideDisabled(false);

        themeColor = new Util.UIColor(mTouchPicker.getHPercent(), 1.0, mTouchPicker.getVPercent()).toArgb();
        rootLayout.setBackgroundColor(themeColor);
        if (statusBar != null)
            statusBar.setBackgroundColor(themeColor);

        mLlScene.setVisibility(View.GONE);
        mTouchPicker.setVisibility(View.VISIBLE);

        mSwitchScene.setBackgroundColor(0); // 处理点击场景时候会出现两个选择
    }

    /**
     * Sends the switch-on command, then marks the On button as selected without waiting for any
     * reply.
     */
    private void onPowerOn(View view) {
        UiHelper.animatePress(view).start();
        NetworkUiHelper.sendContext(shortId, new ActContext.SwitchContext(true));
        sendPower(true);
    }

    /**
     * Switches to color-temperature mode with the CW bar. The background comes from
     * positionToColor, using the picker's current position.
     */
    private void selectCwMode(View statusBar, View view) {
        UiHelper.animatePress(view).start();

        mTouchPicker.setColorBarResource(R.drawable.cw_bar);
        mTouchPicker.setColorBarVisibility(View.VISIBLE);

        mSwitchCw.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchColor.setBackgroundColor(0);

        mode = ControlMode.MODE_CW;
        mTouchPicker.setSlideDisabled(false);

        themeColor = positionToColor(mTouchPicker.getHPercent(), mTouchPicker.getVPercent());
        rootLayout.setBackgroundColor(themeColor);
        if (statusBar != null)
            statusBar.setBackgroundColor(themeColor);

        mLlScene.setVisibility(View.GONE);
        mTouchPicker.setVisibility(View.VISIBLE);

        mSwitchScene.setBackgroundColor(0); // 处理点击场景时候会出现两个选择
    }

    /**
     * Sends the switch-off command, then marks the Off button as selected without waiting for any
     * reply.
     */
    private void onPowerOff(View view) {
        UiHelper.animatePress(view).start();
        NetworkUiHelper.sendContext(shortId, new ActContext.SwitchContext(false));
        sendPower(false);
    }

    /**
     * For scenes, the status bar and content view go transparent so the scene drawable on
     * getRootLayout() shows through. Otherwise the mode color is restored via refreshBackground.
     */
    private void showSceneBackground(boolean show) {
        if (show) {
            getStatusBarView().setBackgroundColor(Color.TRANSPARENT);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            getRootLayout().setBackgroundResource(R.drawable.green_scene_bg);
        } else { // 处理更换背景颜色
            refreshBackground();
        }
    }

    /**
     * Builds a fresh three-column scene grid each time it is shown, then hides the picker and
     * marks only the scene switch as selected.
     */
    private void showScenes(View view) {
        UiHelper.animatePress(view).start();
        mRvScene.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvScene.setAdapter(new SceneAdapter());

        showSceneBackground(true);

        mLlScene.setVisibility(View.VISIBLE);
        mTouchPicker.setVisibility(View.GONE);

        mSwitchScene.setBackgroundResource(R.drawable.green_control_bottom_selected);
        mSwitchColor.setBackgroundColor(0);
        mSwitchCw.setBackgroundColor(0);
        mSwitchBrt.setBackgroundColor(0);

        mode = ControlMode.MODE_SCENE;
    }

    private enum ControlMode {
        MODE_COLOR, MODE_CW, MODE_BRT, MODE_SCENE
    }

    /**
     * One row per scene: {drawable, label string}. Rows are read by adapter position, so their
     * order and count must match presets; both hold twelve entries.
     */
    private int[][] sceneResources = {
            {R.drawable.green_scene_party, R.string.party},
            {R.drawable.green_scene_sport, R.string.sport},
            {R.drawable.green_scene_alarm, R.string.alarm},
            {R.drawable.green_scene_love, R.string.love},
            {R.drawable.green_scene_rgb_breath, R.string.rgb_breath},
            {R.drawable.green_scene_rainbow, R.string.rainbow},
            {R.drawable.green_scene_rgb_trans, R.string.rgb_trans},
            {R.drawable.green_scene_read, R.string.read},
            {R.drawable.green_scene_dinner, R.string.dinner},
            {R.drawable.green_scene_sleep, R.string.sleep},
            {R.drawable.green_scene_thinking, R.string.thinking},
            {R.drawable.green_scene_work, R.string.work},
    };

    /**
     * Twelve scenes in the same order as sceneResources. Each is a list of seven-value rows handed
     * to RGBCWContext.fromArrays after applyScenePresets scales the values at index 5 and 6. The
     * Chinese label on each block names its scene.
     */
    final double[][][] presets = {
            { // 派对
                    {
                            0.0,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            0.05,
                    },
                    {
                            0.0,
                            0.0,
                            0.0,
                            0.5,
                            0.1,
                            0.0,
                            0.3,
                    },
                    {
                            0.333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            0.05,
                    },
                    {
                            0.0,
                            0.0,
                            0.0,
                            0.5,
                            0.1,
                            0.0,
                            0.3,
                    },
                    {
                            0.666,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            0.05,
                    },
                    {
                            0.0,
                            0.0,
                            0.0,
                            0.5,
                            0.1,
                            0.0,
                            0.3,
                    },
                    {
                            0.8333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            0.05,
                    },
                    {
                            0.0,
                            0.0,
                            0.0,
                            0.5,
                            0.1,
                            0.0,
                            0.3,
                    },
            },
            { // 运动
                    {
                            0.01,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0,
                    },
                    {
                            0.05,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0,
                    },
                    {
                            0.01,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0,
                    },
                },
            { // 闹钟
                    {
                            0,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            1.0,
                    },
                    {
                            0.67,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            1.0,
                    },
            },
            { // 情人节
                    {
                            0.85,
                            0.55,
                            1.0,
                            0.0,
                            0.0,
                            3.0,
                            2.0,
                    },
                    {
                            0.85,
                            0.35,
                            1.0,
                            0.0,
                            0.0,
                            3.0,
                            2.0,
                    },
                    {
                            0.87,
                            0.55,
                            1.0,
                            0.0,
                            0.0,
                            3.0,
                            2.0,
                    },
                    {
                            0.87,
                            0.35,
                            1.0,
                            0.0,
                            0.0,
                            3.0,
                            2.0,
                    },
            },
            { // RGB呼吸
                    {
                            0.0,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0.05,
                    },
                    {
                            0.0,
                            1.0,
                            0.0,
                            0.0,
                            0.0,
                            1.0,
                            0.3,
                    },
                    {
                            0.333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0.05,
                    },
                    {
                            0.333,
                            1.0,
                            0.0,
                            0,
                            0,
                            1.0,
                            0.3,
                    },
                    {
                            0.666,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            1.0,
                            0.05,
                    },
                    {
                            0.666,
                            1.0,
                            0,
                            0,
                            0,
                            1.0,
                            0.3,
                    },
            },
            { // 彩虹
                    {
                            0,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.125,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.16666,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.333333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.5,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.666667,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.8333333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
            },
            { // RGB渐变
                    {
                            0,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.333,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
                    {
                            0.666,
                            1.0,
                            1.0,
                            0.0,
                            0.0,
                            2.5,
                            1.0,
                    },
            },
            { // 阅读
                    {
                            0,
                            0,
                            0,
                            0.8,
                            0.8,
                            1.0,
                            1.0,
                    },
            },
            { // 聚餐
                    {
                            0,
                            0,
                            0,
                            0.7,
                            1.0,
                            3.0,
                            6.0,
                    },
                    {
                            0,
                            0,
                            0,
                            0.5,
                            1.0,
                            3.0,
                            6.0,
                    },
                    {
                            0,
                            0,
                            0,
                            0.7,
                            1.0,
                            3.0,
                            0,
                    },
            },
            { // 睡眠
                    {
                            0,
                            0,
                            0,
                            0.8,
                            0.1,
                            1.0,
                            1.0,
                    },
            },
            { // 思维
                    {
                            0,
                            0,
                            0,
                            0.1,
                            0.5,
                            1.0,
                            1.0,
                    },
            },
            { // 工作
                    {
                            0,
                            0,
                            0,
                            0.5,
                            1.0,
                            1.0,
                            1.0,
                    },
            },
    };

    private class SceneAdapter extends RecyclerView.Adapter<SceneViewHolder> {

        /**
         * Plays the tapped scene, then rebinds every cell so the border moves to the new
         * sceneIndex.
         */
        private void onItemClick(int index, View clicked) {
            playScene(index, true);
            notifyDataSetChanged();
        }

        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = getContext();
            LinearLayout view = new LinearLayout(context);
            // Cells are one third of the screen wide and as high as the icon and its label. For
            // example, a width of 1080 gives 360 px cells, 30 px padding, a 240 px icon and a 45 px
            // label margin (a square cell left the label 15 px).
            int screenWidth = AppHelper.getScreenWidth();
            // Each cell takes a third of the screen width to fill one row of the three-column
            // grid.
            screenWidth /= 3;
            view.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT));

            int padding = screenWidth / 12;
            view.setPadding(padding, padding, padding, padding);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);

            SceneViewHolder holder = new SceneViewHolder(view);
            {
                // The icon goes at index 0 and the label at index 1, so the icon sits above its
                // label in the vertical cell.
                RoundImageView img = new RoundImageView(getContext());
                img.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (screenWidth / 1.5)
                ));
                img.setBorderWidth(0);
                img.setType(1);
                view.addView(img, 0);
                holder.icon = img;
            }
            {
                Context context1 = getContext();
                TextView text = new TextView(context1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.topMargin = screenWidth / 8;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                text.setLayoutParams(params);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.addView(text, 1);
                holder.label = text;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(SceneViewHolder holder, int position) {
            View itemView = holder.itemView;
            // Only the cell matching sceneIndex gets the 4 px border and a press animation. Any
            // other cell has its border cleared, because recycled holders may still carry a border
            // from an earlier bind.
            if (sceneIndex == position) {
                holder.icon.setBorderWidth(4);
                holder.icon.setBorderColor(0x44ff0000);

                UiHelper.animatePress(holder.itemView).start();
            } else {
                holder.icon.setBorderWidth(0);
                holder.icon.setBorderColor(Color.TRANSPARENT);
            }
            loadImage(holder.icon, null, false, sceneResources[position][0]);
            holder.label.setText(sceneResources[position][1]);
            // The click handler captures the position from this bind. notifyDataSetChanged rebinds
            // cells, so the captured positions stay current.
            itemView.setOnClickListener((view) -> onItemClick(position, view));
        }

        @Override
        public int getItemCount() {
            // The count comes from presets, while the bind reads sceneResources at the same index.
            // This is why the two arrays must stay the same length.
            return presets.length;
        }
    }

    /**
     * The cell's icon and label are filled in by onCreateViewHolder right after construction, so
     * onBindViewHolder can use them without checks.
     */
    private class SceneViewHolder extends RecyclerView.ViewHolder {
        RoundImageView icon;
        TextView label;

        SceneViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_green_control, parent, false);
        // The unbinder is kept in the base class field so the bindings can be released with the
        // view.
        unbinder = bindViews(this, rootLayout);
        mIvBack.setOnClickListener(this::onBackClick);
        // Setting even a null listener makes the bar clickable, so taps on its empty parts are
        // consumed and don't reach the views behind it.
        mLlBottom.setOnClickListener(null); // 屏蔽掉
        mTouchPicker.setTouchVisible(false);
        // A range of 0..1000 starting at 500 makes applyScenePresets begin with a speed multiplier
        // of exactly 1.0.
        mSbSpeed.setMax(1000);
        mSbSpeed.setProgress(500);
        mSbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // 处理seekbar变化
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress change, including drags in progress, resends the current scene
                // with the new scale. Nothing is sent before a scene has been chosen.
                if (sceneIndex != -1) {
                    playScene(sceneIndex, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the scene once more when the drag ends, using the final scale.
                if (sceneIndex != -1) {
                    playScene(sceneIndex, true);
                }
            }
        });
        boolean isBrtOnly;
        Bundle args = getArguments();
        if (args != null) {
            isGroup = args.getBoolean("isGroup", false);
            // Bundle.getInt returns 0 for a missing key, so only a missing Bundle leaves shortId
            // at -1.
            shortId = args.getInt("shortId");
        }
        if (shortId == -1) {
            AppHelper.showToast(getString(R.string.internal_error) + ":1002", false);
            popBack();
            // popBack has already been requested; an empty layout is returned so the base class
            // still gets a view.
            return new LinearLayout(getActivity());
        }
        mTvTitle.setText(NetworkUiHelper.getDeviceName(shortId));
        if (!isGroup) { // 单个
            DeviceInfo info = NetworkUiHelper.getDeviceById(shortId);
            // In demo mode a type chosen by the user in ConfigStore overrides the device's
            // reported value. Outside demo mode, an unknown device is treated as lightRgbcw.
            if (AppSettings.isDemoMode() && info != null) {
                ConfigStore.ConfigRow row = ConfigStore.getInstance().configTable.get(info.networkId, info.devId);
                if (row != null)
                    deviceType = row.userSelType;
                else
                    deviceType = info.getValue();
            } else {
                deviceType = info == null ? LightTypes.lightRgbcw : info.getValue();
            }
            boolean hasCCT = LightTypes.hasColdChannel(deviceType);
            boolean hasColor = LightTypes.isRgbFamily(deviceType);
            // A white channel without a cold channel means the light can only change brightness.
            isBrtOnly = LightTypes.hasWhiteChannel(deviceType) && !LightTypes.hasColdChannel(deviceType);
            ControlMode mode;
            boolean hasRgb = LightTypes.isRgbFamily(deviceType);
            // Priority picks the richest mode available: color for any RGB type, then CW, then
            // brightness. A type with none of these shows error 1003 and leaves the page.
            if (hasColor) {
                mode = (ControlMode.MODE_COLOR);
            } else if (hasCCT) {
                mode = (ControlMode.MODE_CW);
            } else if (isBrtOnly) {
                mode = (ControlMode.MODE_BRT);
            } else {
                AppHelper.showToast(getString(R.string.internal_error) + ":1003", false);
                popBack();
                return new LinearLayout(getActivity());
            }
            this.mode = mode;
            // The CW and brightness switches appear only alongside RGB, so a light with a single
            // mode shows no switch for it.
            mSwitchCw.setVisibility(hasCCT && hasRgb ? View.VISIBLE : View.GONE);
            mSwitchColor.setVisibility(hasColor ? View.VISIBLE : View.GONE);
            mSwitchBrt.setVisibility(isBrtOnly && hasRgb ? View.VISIBLE : View.GONE);
            // info is null only when the demo-mode path did not run and the type defaulted above.
            // In that case no session is checked.
            if (info != null) {
                BaseDevice device = network.getDeviceHandler(info.devId);
                if (handleNullError(device)) return new LinearLayout(getContext()); // 会先判断是否报错了

                boolean b;
                // The session check result sets the starting state of the on/off buttons.
                b = device.checkSession(true);
                sendPower(b);
            }
        } else {
            if (this.mode == null) {
                this.mode = (ControlMode.MODE_COLOR);
            }
            isBrtOnly = false;
        }

        // Reset so the first refreshBackground, reached from onResumeHook, picks the default color
        // for the device type.
        themeColor = -1;
        if (this.mode == ControlMode.MODE_BRT) {
            mTouchPicker.setColorBarVisibility(View.INVISIBLE);
            mTouchPicker.setSlideDisabled(true);
        } else {
            mTouchPicker.setSlideDisabled(false);
        }

        // Color and CW modes get their own bars. Brightness mode, or a scene mode kept on a
        // recreated group view, gets the brightness bar.
        int resId = this.mode == ControlMode.MODE_COLOR
                ? R.drawable.green_rgb_bar
                : this.mode == ControlMode.MODE_CW
                ? R.drawable.cw_bar
                : R.drawable.brightness_bar;
        mTouchPicker.setColorBarResource(resId);
        // Only color mode marks its own switch. Every other mode marks the CW switch.
        ImageView selectedIv = this.mode == ControlMode.MODE_COLOR
                ? mSwitchColor
                : mSwitchCw;
        selectedIv.setBackgroundResource(R.drawable.green_control_bottom_selected);

        // Scenes are offered only for RGB lights or groups. With no listener set, setSceneMode's
        // callOnClick does nothing.
        if (LightTypes.isRgbFamily(deviceType) || isGroup) {
            mSwitchScene.setVisibility(View.VISIBLE);
            mSwitchScene.setOnClickListener(this::showScenes);
        } else {
            mSwitchScene.setVisibility(View.GONE);
        }

        // The status bar is looked up once and shared by every listener below, and each of them
        // checks it for null.
        View statusBar = getStatusBarView();
        mSwitchCw.setOnClickListener((v) -> selectCwMode(statusBar, v));
        mSwitchColor.setOnClickListener((v) -> selectColorMode(statusBar, v));
        mSwitchBrt.setOnClickListener((v) -> selectBrightnessMode(statusBar, v));

        Util.Gap gap = new Util.Gap(100L);
        // Effectively final copy of isBrtOnly so the anonymous listener can read it.
        boolean finalIsBrtOnly = isBrtOnly;
        mTouchPicker.setOnTouchListener(new TouchPicker.PickerListener() {
            @Override
            public void onRelease() {
                mTvBrightness.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPress(float hPercent, float vPercent) {
                // A press exactly at the bottom edge is shown as 50% rather than 0%.
                if (vPercent == 0) {
                    vPercent = 0.5f;
                }
                // The percentage truncates, e.g. 0.456 gives 45. The label grey below is 1 - (100
                // - percent) / 100 * 0.382, so 100% gives 1.0 and 50% gives about 0.81, keeping
                // dim levels readable on a dark page.
                int percent = (int) (vPercent * 100);
                mTvBrightness.setText(getString(R.string.brightness) + percent + "%");

                // 根据亮度值(0-100)计算相应的文字颜色
                mTvBrightness.setTextColor(
                        new Util.UIColor(0.0, 0.0, 1 - (100 - percent) / 100.0d * 0.382).toArgb()
                );
                mTvBrightness.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMove(float hPercent, float vPercent, MotionEvent event) {
                ActContext.RGBCWContext context;
                int targetPercentage;
                if (mode == ControlMode.MODE_COLOR) {
                    currentColor = new Util.UIColor(hPercent, 1.0, vPercent);
                    context = new ActContext.RGBCWContext(currentColor, true);
                    themeColor = currentColor.toArgb();
                } else if (mode == ControlMode.MODE_CW) {
                    // The CW bar runs opposite to the hue axis, so the horizontal position is
                    // flipped before building the color. It is flipped back when passed to
                    // positionToColor.
                    hPercent = 1.0f - hPercent;
                    currentColor = finalIsBrtOnly
                            ? new Util.UIColor(hPercent, 1.0, 1.0)
                            : new Util.UIColor(hPercent, 1.0, vPercent);
                    context = new ActContext.RGBCWContext(new Util.ColorXY(currentColor.getHue(), currentColor.getBrightness()), true);
                    // Brightness above 0.9 is capped for the background tint only; the value sent
                    // to the light is not capped.
                    themeColor = positionToColor(1 - hPercent, vPercent > 0.9f ? 0.9f : vPercent);
                } else { // 亮度模式
                    context = new ActContext.RGBCWContext(new Util.ColorXY(0, vPercent), true);
                    // The page darkens as brightness falls. For v = 0.3, alpha is 0.7 * 255 = 178;
                    // v = 0.9 is capped at 0.8, giving alpha 51.
                    themeColor = ColorUtils.argb((int) ((1.0 - (vPercent > 0.8 ? 0.8 : vPercent)) * 255.0), 0, 0, 0);
                }

                // While the finger is down, only the On button is marked. On lift, the context
                // also goes straight to the device through sendWithMode, in addition to the
                // sendContext call below.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    sendPower(true);
                } else {
                    network.getDevice(network.getUniIdByShortId(shortId))
                            .sendWithMode(context, new ActionSender.ResultCallback(), BaseDevice.SendOptions.DEFAULT);
                }
                targetPercentage = (int) (currentColor.getBrightness() * 100);

                // W灯，以及亮度模式下的RGBW灯，按触点位置显示亮度
                if (deviceType == LightTypes.lightW || (deviceType == LightTypes.lightRgbw && mode == ControlMode.MODE_BRT)) {
                    targetPercentage = (int) (vPercent * 100);
                }
                // Truncation can leave 99 for colors that round to full, e.g. 0.995 * 100 = 99.5
                // becomes 99, so 99 is shown as 100.
                if (targetPercentage == 99) {
                    targetPercentage = 100;
                }
                mTvBrightness.setText(getString(R.string.brightness) + targetPercentage + "%"); // 把底部的%改

                // 根据亮度值(0-100)计算相应的文字颜色
                mTvBrightness.setTextColor(
                        new Util.UIColor(0.0, 0.0, 1 - (100 - targetPercentage) / 100.0d * 0.382).toArgb()
                );
                rootLayout.setBackgroundColor(themeColor); // 根据改变的颜色去改变背景颜色
                if (statusBar != null)
                    statusBar.setBackgroundColor(themeColor); // 这里也修改背景颜色
                // The Gap throttles sends during a drag. The lift always sends, so the light ends
                // on the final position even if the last move was dropped.
                if (gap.tryPass() || event.getAction() == MotionEvent.ACTION_UP) {
                    NetworkUiHelper.sendContext(shortId, context);
                }
            }
        });

        mSwitchOff.setOnClickListener(this::onPowerOff);
        mSwitchOn.setOnClickListener(this::onPowerOn);
        mSwitchAbout.setOnClickListener(this::openAbout);
        return rootLayout;
    }

    /**
     * Only updates the on/off buttons, deferred through postRunnable; it sends nothing to the
     * device.
     */
    private void sendPower(boolean b) {
        postRunnable(() -> updatePowerButtons(b));
    }

    /**
     * Exactly one of the two buttons gets the selected background.
     */
    private void updatePowerButtons(boolean s) {
        mSwitchOn.setBackgroundResource(s
                ? R.drawable.green_control_bottom_selected
                : R.drawable.green_control_on_off_bg);
        mSwitchOff.setBackgroundResource(!s
                ? R.drawable.green_control_bottom_selected
                : R.drawable.green_control_on_off_bg);
    }

    private void onBackClick(View view) {
        popBack();
    }

    /**
     * Picks a default only while themeColor is -1, then paints the status bar and content view.
     * RGB types and an unresolved type use a saturated color near hue 0. CW uses
     * positionToColor(0.1, 1.0). Any other type uses black at alpha 229.
     */
    private void refreshBackground() {
        if (themeColor == -1) {
            if (deviceType == Integer.MIN_VALUE
                    || deviceType == LightTypes.lightRgbcw
                    || deviceType == LightTypes.lightRgbw
                    || deviceType == LightTypes.lightRgb) {
                themeColor = new Util.UIColor(0.0001, 1.0, 1.0).toArgb();
            } else if (deviceType == LightTypes.lightCw) {
                themeColor = positionToColor(0.1f, 1.0f);
            } else {
                themeColor = ColorUtils.argb(229, 0, 0, 0);
            }
        }

        getStatusBarView().setBackgroundColor(themeColor);
        rootLayout.setBackgroundColor(themeColor);
    }

    /**
     * Called on resume. Scene mode reapplies the scene background and clicks the scene switch,
     * which rebuilds the grid through showScenes. Any other mode restores the mode color.
     */
    private void setSceneMode(boolean show) {
        showSceneBackground(show);
        if (show) {
            mSwitchScene.callOnClick();
        }
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Removed here and added in onResumeHook, so the listener is registered only while the
        // page is resumed and is added once per resume.
        CoreData.getInstance().networkEventObservers.remove(statusListener);
    }

    private NetworkDispatcher.NoOpListener statusListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo info, int state) {
            if (info == null) return;
            // The power buttons follow the link state of this page's device. Events with a null
            // info, or for other devices, are ignored.
            DeviceInfo own = NetworkUiHelper.getDeviceById(shortId);
            if (own == null || !Objects.equals(own.devId, info.devId)) return;
            BaseDevice device = GreenLightControl.this.network.getDeviceHandler(info.devId);
            if (device == null) return;
            // The link state, not the session state checked at creation, drives the buttons after
            // network events.
            boolean isOpen = device.checkLink();
            sendPower(isOpen);
        }
    };

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Restores the scene or mode background before the listener is added.
        setSceneMode(mode == ControlMode.MODE_SCENE);
        CoreData.getInstance().networkEventObservers.add(statusListener);
        // The name may have changed while another page, such as the group editor, was open.
        mTvTitle.setText(NetworkUiHelper.getDeviceName(shortId)); // 绑定完成之后重新更新名字
    }
}
