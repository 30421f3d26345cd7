/*
 * Fragment screen that configures a microwave-sensor light addressed by shortId, using a five-item
 * scene grid, three seek bars, numeric fields and three pairs of option toggles. Tapping a scene
 * hands that scene's sceneCommands row to commandSender. Picking the custom row also schedules
 * pollTask, which triggers repeatTimer every second; its callback sendSettings packs the edited
 * fields into a 10-byte command and hands it to commandSender when the command passes range checks
 * and differs from the last one. handleResponse is commandSender's callback: it splits the bytes
 * it receives into two 5-byte blocks and posts each nonzero block to NetworkUiHelper on a worker
 * thread. lastEditTime, lastCommand and the two timers are shared by the scene handler, the
 * periodic send and onDestroyView.
 */
package com.oe.platform.android.styles.blue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.bubbleseekbar.BubbleSeekBar;
import com.oe.platform.android.widget.bubbleseekbar.ScrollView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.ui.config.UiHelper;

import java.util.Arrays;

public class BlueMicrowaveLightControl extends BaseFragment {
    private static final String TAG = "BlueMicrowaveLightControl";
    /**
     * Target id for every NetworkUiHelper.sendContext call; read from the "shortId" argument and
     * left at 0 when the fragment has no arguments.
     */
    int shortId = 0;
    UniId targetUniId = null;
    @BindView(R.id.rv_scene) RecyclerView rvScene;
    @BindView(R.id.sb_sens) BubbleSeekBar sbSens;
    @BindView(R.id.sb_brt) BubbleSeekBar sbBrt;
    @BindView(R.id.tv_default_hold) TextView tvDefaultHold;
    @BindView(R.id.tv_custom_hold) TextView tvCustomHold;
    @BindView(R.id.et_hold) EditText etHold;
    @BindView(R.id.tv_close) TextView tvClose;
    @BindView(R.id.tv_open) TextView tvOpen;
    @BindView(R.id.et_brt) EditText etBrt;
    @BindView(R.id.tv_infinite) TextView tvInfinite;
    @BindView(R.id.tv_custom_stand) TextView tvCustomStand;
    @BindView(R.id.et_custom_stand) EditText etCustomStand;
    @BindView(R.id.tv_brt_sub) TextView tvBrtSub;
    @BindView(R.id.tv_brt_plus) TextView tvBrtPlus;
    @BindView(R.id.tv_stand_brt_sub) TextView tvStandBrtSub;
    @BindView(R.id.sb_stand_brt) BubbleSeekBar sbStandBrt;
    @BindView(R.id.tv_stand_brt_plus) TextView tvStandBrtPlus;
    @BindView(R.id.sv) ScrollView sv;
    @BindView(R.id.disable_cover) View disableCover;
    boolean isGroup = false;
    
    /**
     * Callback given to commandSender. Fewer than 5 bytes returns 0 at once; bytes 0-4 form the
     * first block, and bytes 5-9 form a second block only when at least 10 bytes arrived. A block
     * goes out only if its first byte is nonzero. The result is 0 when nothing is sent, otherwise
     * the second block's post delay plus 300.
     */
    private long handleResponse(long lastSysReqDuration, byte[] response) {
        if (response.length < 5) {
            return 0;
        }
        
        long extra = 300;
        byte[] settings1 = Util.subBytes(response, 0, 5);
        byte[] settings2 = null;
        if (response.length >= 10) {
            settings2 = Util.subBytes(response, 5, 5);
        }
    
        boolean first = settings1 != null && settings1[0] != 0;
        boolean second = settings2 != null && settings2[0] != 0;
        if (!first && !second) {
            return 0;
        }
        
        long delay = 0;
        // When both blocks go out, the second is posted 200 ms after the first: both nonzero gives
        // a delay of 200 and a return of 500, while only the second gives no delay and a return of
        // 300.
        if (first) {
            delay = 200;
            byte[] finalSettings3 = settings1;
            TaskScheduler.worker().post(() -> sendRawCommand(finalSettings3));
        }
        
        if (second) {
            // settings2 is assigned twice, so it is not effectively final and the lambda needs
            // this local copy.
            byte[] finalSettings2 = settings2;
            TaskScheduler.worker().postDelayed(() -> sendCommand(finalSettings2), delay);
        }
        
        UiHelper.showToast(R.string.updated, false);
        
        return delay + extra;
    }
    
    private Util.CommandSender<byte[]> commandSender = new Util.CommandSender<byte[]>(this::handleResponse);
    
    /**
     * Rows are indexed like SceneAdapter.sceneItems, and onSceneSelected sends the row at the
     * tapped position. The first three rows are empty. The last two hold ten bytes, the two 5-byte
     * blocks that handleResponse splits on, with 0x01 or 0x00 first and 0x02 at byte 5 as in the
     * command sendSettings builds.
     */
    public byte[][] sceneCommands = {
            {},
            {},
            {},
            {0x01, 0, (byte) 0x50, (byte) 0xC8, 0x14, 0x02, 0x00, 0x05, 0x00, 0x05},
            {0x00, 0, 0, 0, 0, 0x02, 0x00, 0, 0, 0}
    };
    
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout baseView = (LinearLayout) inflater.inflate(R.layout.fragment_microwave_light, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            shortId = bundle.getInt("shortId");
            isGroup = bundle.getBoolean("isGroup", false);
        }
        
        // Binds the @BindView fields; every view access below depends on them being set.
        unbinder = bindViews(this, baseView);
        sbSens.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                
            }
            
            @Override
            public void onProgressTouchUp(int i, float v) {
                
            }
            
            @Override
            public void onProgressSettled(int i, float v) {
            
            }
        });
        
        // Whenever the scroll view moves, each of the three seek bars is told to correct its
        // offset.
        sv.setOnScrollListener(this::onScrolled);
    
        rvScene.setAdapter(new SceneAdapter());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5, 1, false);
        rvScene.setLayoutManager(layoutManager);
        // Four density-scaled units on every side, so neighbouring scene items end up eight units
        // apart.
        rvScene.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int v = (int) UiHelper.scaleByDensity(4);
                outRect.set(v, v, v, v);
            }
        });
        
        tvBrtPlus.setOnClickListener(this::onBrightnessIncrease);
        tvBrtSub.setOnClickListener(this::onBrightnessDecrease);
        tvStandBrtPlus.setOnClickListener(this::onStandBrightnessIncrease);
        tvStandBrtSub.setOnClickListener(this::onStandBrightnessDecrease);
        
        // The first matching state set wins: an enabled and selected toggle draws white, and any
        // other enabled one keeps the text colour tvOpen had from the layout.
        int textColor = tvOpen.getCurrentTextColor();
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_enabled, android.R.attr.state_selected},
                {android.R.attr.state_enabled},
        }, new int[]{
                Color.WHITE,
                textColor,
        });
    
        TextView[] tvs = new TextView[] {tvOpen, tvClose, tvCustomHold, tvCustomStand, tvInfinite, tvDefaultHold};
        tvOpen.setTextColor(colorStateList);
        for (TextView tv : tvs) {
            tv.setTextColor(colorStateList);
        }
        // Each pair starts with its first option selected (open, custom hold, custom standby), and
        // the click handlers keep exactly one of each pair selected.
        tvOpen.setOnClickListener(this::onOpenClicked);
        tvClose.setOnClickListener(this::onCloseClicked);
        tvOpen.setSelected(true);
    
        tvCustomHold.setOnClickListener(this::onCustomHoldClicked);
        tvDefaultHold.setOnClickListener(this::onDefaultHoldClicked);
        tvCustomHold.setSelected(true);
    
        tvCustomStand.setOnClickListener(this::onCustomStandClick);
        tvInfinite.setOnClickListener(this::onInfiniteClick);
        tvCustomStand.setSelected(true);
        
        return baseView;
    }
    
    /**
     * Writes 65535, the one standby value above 1800 that sendSettings accepts; it is packed as
     * 0xFF, 0xFF.
     */
    private void onInfiniteClick(View view) {
        tvCustomStand.setSelected(false);
        tvInfinite.setSelected(true);
        etCustomStand.setText("65535");
    }
    
    /**
     * Switching back to custom standby keeps a typed value only if it is from 1 to 1800. Empty or
     * non-numeric text, 0, and the 65535 left by the infinite option are all reset to 5.
     */
    private void onCustomStandClick(View view) {
        tvCustomStand.setSelected(true);
        tvInfinite.setSelected(false);
    
        int val = -1;
        try {
            val = Integer.parseInt(etCustomStand.getText().toString());
        } catch (Throwable t) {
        }
    
        if (val <= 0 || val > 1800) {
            etCustomStand.setText("5");
        }
    }
    
    private void onDefaultHoldClicked(View view) {
        tvCustomHold.setSelected(false);
        tvDefaultHold.setSelected(true);
        etHold.setText("5");
    }
    
    /**
     * Same check as onCustomStandClick, applied to the hold field: anything outside 1 to 1800,
     * unparsable text included, becomes 5.
     */
    private void onCustomHoldClicked(View view) {
        tvCustomHold.setSelected(true);
        tvDefaultHold.setSelected(false);
    
        int val = -1;
        try {
            val = Integer.parseInt(etHold.getText().toString());
        } catch (Throwable t) {
        }
    
        if (val <= 0 || val > 1800) {
            etHold.setText("5");
        }
    }
    
    private void onCloseClicked(View view) {
        tvOpen.setSelected(false);
        tvClose.setSelected(true);
    }
    
    /**
     * Only the selection of the pair changes; the colour list set up in createContentView turns
     * the selected one white.
     */
    private void onOpenClicked(View view) {
        tvOpen.setSelected(true);
        tvClose.setSelected(false);
    }
    
    /**
     * The plus and minus buttons step the matching seek bar's progress by one.
     */
    private void onStandBrightnessDecrease(View view) {
        sbStandBrt.setProgress(sbStandBrt.getProgress() - 1);
    }
    
    private void onStandBrightnessIncrease(View view) {
        sbStandBrt.setProgress(sbStandBrt.getProgress() + 1);
    }
    
    private void onBrightnessDecrease(View view) {
        sbBrt.setProgress(sbBrt.getProgress() - 1);
    }
    
    private void onBrightnessIncrease(View view) {
        sbBrt.setProgress(sbBrt.getProgress() + 1);
    }
    
    private void onScrolled(int x, int y, int oldX, int oldY) {
        sbSens.correctOffsetOnScroll();
        sbBrt.correctOffsetOnScroll();
        sbStandBrt.correctOffsetOnScroll();
    }
    
    /**
     * Grid adapter whose positions match sceneCommands rows; selectedHolder is the single
     * highlighted item, null until the first tap.
     */
    private class SceneAdapter extends RecyclerView.Adapter {
        public int[][] sceneItems = {
                {R.drawable.mw_parking_lot, R.string.parking_lot},
                {R.drawable.mw_gallery, R.string.gallery},
                {R.drawable.mw_guarden, R.string.guarden},
                {R.drawable.mw_custom, R.string.custom},
                {R.drawable.mw_close, R.string.close},
        };
        
        private SceneViewHolder selectedHolder = null;
        
        /**
         * Tapping the highlighted item again does nothing. Otherwise the old border is cleared
         * (colour 0 is transparent) and the new item gets the theme colour.
         */
        private void onSceneSelected(SceneViewHolder holder, int position, View view) {
            if (selectedHolder == holder) {
                return;
            }
            
            if (selectedHolder != null) {
                selectedHolder.iconView.setBorderColor(0);
            }
            
            selectedHolder = holder;
            holder.iconView.setBorderColor(AppSettings.getThemeColor());
            
            // With five rows, position 4 hides the settings scroll view and only position 3
            // removes the cover. For example, position 1 shows the settings with the cover over
            // them.
            sv.setVisibility(position < sceneCommands.length - 1 ? View.VISIBLE : View.GONE);
            disableCover.setVisibility(position == sceneCommands.length - 2 ? View.GONE : View.VISIBLE);
            
            // only the custom scene keeps pushing the edited settings periodically
            if (position + 1 + 1 != getItemCount()){
                // Stamping lastEditTime makes any sendSettings call within the next 3000 ms return
                // early; the poll is cancelled as well.
                lastEditTime = System.currentTimeMillis();
                TaskScheduler.timer().cancel(pollTask);
            } else {
                // On the custom row, pollTask first runs after 1 s and then every 1 s.
                TaskScheduler.timer().schedule(pollTask, 1000, 1000);
            }
            
            // Holds while sceneCommands has a row for every item (5 and 5 here). Clearing
            // lastCommand makes the next sendSettings send its command even if it matches the one
            // sent before this scene.
            if (sceneCommands.length >= getItemCount()) {
                lastCommand = null;
                commandSender.send(sceneCommands[position]);
            }
        }
    
        public SceneViewHolder createHolder(ViewGroup viewGroup, int i) {
            return new SceneViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_recent_grid, viewGroup, false));
        }
        
        public void bindHolder(SceneViewHolder holder, final int position) {
            holder.iconView.setImageResource(sceneItems[position][0]);
            holder.titleView.setText(sceneItems[position][1]);
            // The listener captures the position this holder was bound with.
            holder.itemView.setOnClickListener(v -> SceneAdapter.this.onSceneSelected(holder, position, v));
        }
        @Override
        public int getItemCount() {
            return sceneItems.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SceneViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    
        public class SceneViewHolder extends RecyclerView.ViewHolder {
            RoundImageView iconView;
            TextView titleView;
            
            public SceneViewHolder(View itemView) {
                super(itemView);
                // Icon and title are looked up with ids from the com.yalantis.ucrop R class, so
                // those ids must exist in item_recent_grid.
                iconView = itemView.findViewById(com.yalantis.ucrop.R.id.icon);
                titleView = itemView.findViewById(com.yalantis.ucrop.R.id.title);
                // The border starts transparent and 3 density-scaled units wide, so it shows only
                // once onSceneSelected gives it the theme colour.
                iconView.setBorderColor(0);
                iconView.setBorderWidth((int) UiHelper.scaleByDensity(3));
                iconView.setType(1);
            }
        }
    }
    
    /**
     * Both senders wrap the bytes in a FastDataContext with type byte 0x2 and send it to shortId.
     */
    private void sendRawCommand(byte[] command) {
        NetworkUiHelper.sendContext(shortId, new ActContext.FastDataContext((byte) 0x2, command));
    }
    
    private void sendCommand(byte[] command) {
        NetworkUiHelper.sendContext(shortId, new ActContext.FastDataContext((byte) 0x2, command));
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
    public void onDestroyView() {
        // The poll and the repeat timer are stopped before the view goes away, because
        // sendSettings reads the bound views.
        TaskScheduler.timer().cancel(pollTask);
        repeatTimer.stop();
        super.onDestroyView();
    }
    
    /**
     * Set when a non-custom scene is picked; sendSettings does nothing until retryIntervalMs has
     * passed since then.
     */
    private long lastEditTime = 0;
    private final long retryIntervalMs = 3000;
    /**
     * The last command sendSettings handed on. An identical command is not sent again until a
     * scene selection clears this field.
     */
    private byte[] lastCommand = null;
    /**
     * Scheduled only while the custom scene is selected; each run triggers repeatTimer, which
     * calls sendSettings.
     */
    private Runnable pollTask = this::triggerRepeatTimer;
    private Util.RepeatTimer repeatTimer = new Util.RepeatTimer(-1, 0, retryIntervalMs, retryIntervalMs, this::sendSettings);
    private void triggerRepeatTimer() {
        repeatTimer.trigger();
    }
    
    private void sendSettings() {
        if (System.currentTimeMillis() - lastEditTime < retryIntervalMs) {
            return;
        }
        
        // Byte 0 is 0x01 and byte 5 is 0x02. Bytes 1-4 hold sensitivity, threshold brightness,
        // brightness and standby brightness; bytes 6-7 hold the hold time and bytes 8-9 the
        // standby time, high byte first.
        byte[] command = {0x01, 0, 0, 0, 0, 0x02, 0x00, 0, 0, 0};
        int brt = -1;
        int hold = -1;
        int standby = -1;
        
        try {
            brt = Integer.parseInt(etBrt.getText().toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        
        String msg = null;
        // An out-of-range threshold skips all packing; a parse failure leaves brt at -1, which
        // lands in the error branch.
        if (brt >= 0 && brt <= 100) {
            // percentages are scaled to the 0-255 byte range
            command[1] = (byte) (sbSens.getProgress() * 2.556);
            // The double is truncated toward zero before narrowing: 100 gives 255.6, which becomes
            // 255 and is stored as 0xFF, while 50 gives 127.
            command[2] = (byte) (brt * 2.556);
            command[3] = (byte) (sbBrt.getProgress() * 2.556);
            command[4] = (byte) (sbStandBrt.getProgress() * 2.556);
            
            try {
                // Hold and standby share one try, so if hold fails to parse, standby also stays at
                // -1.
                hold = Integer.parseInt(etHold.getText().toString());
                standby = Integer.parseInt(etCustomStand.getText().toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            
            int idx = 6;
            // Each value is stored as a big-endian pair: hold 300 becomes 0x01, 0x2C, and standby
            // 65535 becomes 0xFF, 0xFF.
            command[idx++] = (byte) (hold >> 8);
            command[idx++] = (byte) hold;
            
            command[idx++] = (byte) (standby >> 8);
            command[idx] = (byte) standby;
    
            // The checks run after packing, and a hold error is reported ahead of a standby error.
            // Standby accepts 0 to 1800 plus 65535.
            if (hold <= 0 || hold > 1800) {
                msg = UiHelper.getString(R.string.hold_time_after_trigger) + ": " + UiHelper.getString(R.string.not_valid) + "(1 -1800): " + hold;
            } else if (standby < 0 || (standby > 1800 && standby != 65535)) {
                msg = UiHelper.getString(R.string.sens_standby_time) + ": " + UiHelper.getString(R.string.not_valid) + "(0 -1800): " + standby;
            }
        } else {
            msg = UiHelper.getString(R.string.threshold_brightness) + ": " + UiHelper.getString(R.string.not_valid) + "(0 -100): " + brt;
        }
        
        if (msg != null) {
            UiHelper.showToast(msg, true);
            return;
        }
        
        // An unchanged command is dropped, so the one-second poll only sends after an edit.
        if (lastCommand != null && Arrays.equals(lastCommand, command)) {
            return;
        }
    
        lastCommand = command;
        commandSender.send(command);
    }
}
