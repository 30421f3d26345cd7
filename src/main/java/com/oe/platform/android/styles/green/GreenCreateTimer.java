/*
 * Lets the user pick an hour, minute and second countdown and an on or off action for one device,
 * then sends it to the device as a timer add or modify request. createContentView fills the three
 * pickers and reads the shortId and isNew arguments. Each picker change recomputes timeMillis, and
 * the function dialog sets isOn and configured. The confirm button builds a request only once
 * configured is true: it takes the device's rule record timer, enables it, sets the timeout and
 * the on/off trigger, and submits the transaction. onTimerResult closes the page on success, or
 * shows the error and re-enables confirm.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.PickerView;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels.ActionSpec;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.RuleActionRecord;
import com.ws.up.frame.network.NetworkModels.RuleRecord;
import com.ws.up.frame.network.NetworkModels.SingleTimer;

import java.util.ArrayList;

public class GreenCreateTimer extends GreenBaseFragment {

    @BindView(R.id.hour)
    PickerView mHour;

    @BindView(R.id.minute)
    PickerView mMinute;

    @BindView(R.id.second)
    PickerView mSecond;

    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @BindView(R.id.iv_confirm)
    ImageView mIvConfirm;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;

    @BindView(R.id.tv_task)
    TextView mTvTask;

    @BindView(R.id.iv_task_icon)
    ImageView mIvTaskIcon;

    @BindView(R.id.ll_function)
    LinearLayout mLlFunction;

    @BindView(R.id.ll_execute)
    LinearLayout mLlExecute;

    @BindView(R.id.tv_click_to_set)
    TextView mTvClickToSet;

    /**
     * Countdown length in milliseconds, recomputed from all three pickers whenever any of them
     * changes; it holds 0 until updateTime first runs.
     */
    private long timeMillis;

    /**
     * The chosen action, true for on and false for off; it only has meaning once configured is
     * set.
     */
    private boolean isOn;

    /**
     * Set by either choice in the function dialog and never cleared here; while it is false,
     * confirmTimer refuses to submit and onDismissed leaves the summary row unchanged.
     */
    private boolean configured;

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_green_create_timer, container, false);
        unbinder = bindViews(this, view);
        mIvBack.setOnClickListener(this::onBackClick);
        // Labels are zero-padded to two digits, so 7 becomes "07"; updateTime still parses them
        // with Integer.valueOf.
        ArrayList<String> hourList = new ArrayList<>(24);
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i + "");
            } else {
                hourList.add(i + "");
            }
        }
        ArrayList<String> minList = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minList.add("0" + i + "");
            } else {
                minList.add(i + "");
            }
        }
        ArrayList<String> secList = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secList.add("0" + i + "");
            } else {
                secList.add(i + "");
            }
        }
        mHour.setData(hourList);
        mMinute.setData(minList);
        mSecond.setData(secList);
        mHour.setOnSelectListener(this::onHourSelected);
        mMinute.setOnSelectListener(this::onMinuteSelected);
        mSecond.setOnSelectListener(this::onSecondSelected);
        mHour.setSelected(1);
        mMinute.setSelected(1);
        mSecond.setSelected(1);
        // If handleNullError reports missing arguments, an empty layout replaces the inflated view
        // and none of the device listeners below are attached.
        if (handleNullError(getArguments())) {
            return new LinearLayout(getActivity());
        }

        int shortId = getArguments().getInt("shortId");
        boolean isNew = getArguments().getBoolean("isNew", false);
        mTvTitle.setText(NetworkUiHelper.getDeviceName(shortId));
        // shortId and isNew are captured by the lambda, so the confirm click uses the values read
        // when the view was created.
        mIvConfirm.setOnClickListener(v -> confirmTimer(shortId, isNew, v));
        mLlExecute.setOnClickListener(this::showFunctionDialog);
        return view;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    private void onBackClick(View v) {
        popBack();
    }

    private void confirmTimer(int shortId, boolean isNew, View v) {
        if (configured) {
            // Disabled to stop duplicate submissions while the request is in flight; onTimerResult
            // re-enables it only on failure, because success leaves the page.
            mIvConfirm.setEnabled(false);
            // The rule record is looked up by the device's unique id, converted from shortId; a
            // null record is reported as the device not supporting timers.
            RuleRecord record = network.getRuleRecord(network.getUniIdByShortId(shortId));
            if (record == null) {
                AppHelper.showToastNow(getString(R.string.confirm_device_support_timer), Toast.LENGTH_SHORT);
                return;
            }
            SingleTimer timer = record.getTimer();
            timer.enabled = true;
            // The countdown becomes the timer's cache timeout; for example, 1 h 30 min 0 s gives
            // 5400000.
            timer.setCacheTimeout(timeMillis);
            // The timer's action (an empty one from getTimer) is given an on/off
            // trigger matching the user's choice.
            RuleActionRecord action = (RuleActionRecord) timer.getExtension();
            action.trigger = new ActionSpec.OnOffTrigger(isOn);
            DeviceInfo deviceInfo = NetworkUiHelper.getDeviceById(shortId);
            if (deviceInfo == null) return;
            NetTrans trans;
            // isNew chooses between creating a timer on the device and changing its existing one;
            // both requests carry the same prepared timer.
            if (isNew) {
                trans = new NetTrans.AddTimerTrans(deviceInfo.devId, timer);
            } else {
                trans = new NetTrans.ModifyTimerTrans(deviceInfo.devId, timer);
            }
            trans.setCallback(this::onTimerResult);
            network.dispatcher.submit(trans);
        } else {
            AppHelper.postToastRes(R.string.choose_operate, Toast.LENGTH_SHORT);
        }
    }

    private void showFunctionDialog(View v) {
        AppHelper.showBottomDialog(getActivity(), R.layout.dialog_edit_scene_item, this::setupFunctionDialog);
    }

    private void onTimerResult(NetTrans trans, int code, String message) {
        // Only CODE_1 counts as success; any other code shows the returned message appended to the
        // failure text.
        if (code == TransDispatcher.CODE_1) {
            AppHelper.postToastRes(R.string.operate_success, Toast.LENGTH_SHORT);
            popBack();
        } else {
            AppHelper.showToastNow(getResources().getString(R.string.operate_failed) + ":" + message, Toast.LENGTH_SHORT);
            // Re-enabling is posted through postRunnable instead of being done directly inside the
            // callback.
            postRunnable(this::enableConfirm);
        }
    }

    /**
     * All three selection handlers ignore the value passed in and recompute from every picker, so
     * the total stays consistent whichever picker moved.
     */
    private void onHourSelected(String selectedHour) {
        updateTime(mHour, mMinute, mSecond);
    }

    private void onMinuteSelected(String selectedMinute) {
        updateTime(mHour, mMinute, mSecond);
    }

    private void onSecondSelected(String selectedSecond) {
        updateTime(mHour, mMinute, mSecond);
    }

    // Converts the picked hour, minute and second into milliseconds.
    private void updateTime(PickerView mHour, PickerView mMinute, PickerView mSecond) {
        // Example: 02, 05 and 09 give 2*3600000 + 5*60000 + 9*1000 = 7509000; the largest value,
        // 23:59:59, is 86399000, which fits in an int.
        timeMillis = Integer.valueOf(mHour.getSelectedText()) * 60 * 60 * 1000 + Integer.valueOf(mMinute.getSelectedText()) * 60 * 1000 + Integer.valueOf(mSecond.getSelectedText()) * 1000;
    }

    private void enableConfirm() {
        mIvConfirm.setEnabled(true);
    }

    /**
     * The dialog label mirrors the current task text, or shows not set when that text is empty,
     * and the on and off rows become the choice buttons.
     */
    private void setupFunctionDialog(Dialog dialog, Window window) {
        TextView tvFunction = window.findViewById(R.id.tv_function);
        LinearLayout llOn = window.findViewById(R.id.ll_on);
        LinearLayout llOff = window.findViewById(R.id.ll_off);
        ImageView ivOn = window.findViewById(R.id.iv_select_on);
        ImageView ivOff = window.findViewById(R.id.iv_select_off);
        String text = mTvTask.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            tvFunction.setText(text);
            // The task text is compared with the on string; any other non-empty text is treated as
            // off.
            if (getResources().getString(R.string.on).equals(text)) {
                llOn.callOnClick();
            } else {
                llOff.callOnClick();
            }
        } else {
            tvFunction.setText(getResources().getString(R.string.not_set));
        }
        // The two handlers receive the icons in swapped order, so whichever row is tapped gets the
        // selected circle and the other gets the gray one.
        llOn.setOnClickListener(v -> selectOn(tvFunction, ivOn, ivOff, dialog, v));
        llOff.setOnClickListener(v -> selectOff(tvFunction, ivOff, ivOn, dialog, v));
        // Any dismissal, whether after a choice or by backing out, refreshes the summary row
        // through onDismissed.
        dialog.setOnDismissListener(this::onDismissed);
    }

    /**
     * Shows the chosen action and swaps the hint for the function row; nothing changes if no
     * choice was ever made.
     */
    private void onDismissed(DialogInterface dialog) {
        if (configured) {
            mTvTask.setText(isOn ? R.string.on : R.string.off);
            mLlFunction.setVisibility(View.VISIBLE);
            mTvClickToSet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the choice and marks the timer configured; dismissing the dialog then runs
     * onDismissed to update the page.
     */
    private void selectOn(TextView tv, ImageView ivSelected, ImageView ivUnSelected, Dialog dialog, View v) {
        tv.setText(R.string.on);
        isOn = true;
        configured = true;
        ivSelected.setImageResource(R.drawable.green_circle_selected);
        ivUnSelected.setImageResource(R.drawable.green_circle_gray);
        dialog.dismiss();
    }

    /**
     * Mirror of selectOn with isOn set to false.
     */
    private void selectOff(TextView tv, ImageView ivSelected, ImageView ivUnSelected, Dialog dialog, View v) {
        tv.setText(R.string.off);
        isOn = false;
        configured = true;
        ivSelected.setImageResource(R.drawable.green_circle_selected);
        ivUnSelected.setImageResource(R.drawable.green_circle_gray);
        dialog.dismiss();
    }
}
