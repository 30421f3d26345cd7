/*
 * Caches the views of a device row, adding state text, status and switch containers, on, off and
 * execute buttons, and eight slot images to what TargetViewHolder holds.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public class DeviceViewHolder extends TargetViewHolder {
    public TextView tvDeviceState;
    public TextView tvStatus;
    public LinearLayout llStatus;
    public LinearLayout llSwitch;
    public LinearLayout llExtra;
    public LinearLayout llSlot;
    public TextView tvOn;
    public TextView tvOff;
    public TextView tvExecute;
    /**
     * The slots are separate fields rather than an array, so code that walks them must collect
     * them into an array itself.
     */
    public ImageView slot1;
    public ImageView slot2;
    public ImageView slot3;
    public ImageView slot4;
    public ImageView slot5;
    public ImageView slot6;
    public ImageView slot7;
    public ImageView slot8;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and each view found must
     * match its field's type for the cast.
     */
    public DeviceViewHolder(View view) {
        super(view);

        tvDeviceState = (TextView) view.findViewById(R.id.tv_device_state);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        llStatus = (LinearLayout) view.findViewById(R.id.ll_status);
        llSwitch = (LinearLayout) view.findViewById(R.id.ll_switch);
        llExtra = (LinearLayout) view.findViewById(R.id.ll_extra);
        llSlot = (LinearLayout) view.findViewById(R.id.ll_slot);
        tvOn = (TextView) view.findViewById(R.id.tv_on);
        tvOff = (TextView) view.findViewById(R.id.tv_off);
        tvExecute = (TextView) view.findViewById(R.id.tv_execute);
        slot1 = (ImageView) view.findViewById(R.id.iv_slot1);
        slot2 = (ImageView) view.findViewById(R.id.iv_slot2);
        slot3 = (ImageView) view.findViewById(R.id.iv_slot3);
        slot4 = (ImageView) view.findViewById(R.id.iv_slot4);
        slot5 = (ImageView) view.findViewById(R.id.iv_slot5);
        slot6 = (ImageView) view.findViewById(R.id.iv_slot6);
        slot7 = (ImageView) view.findViewById(R.id.iv_slot7);
        slot8 = (ImageView) view.findViewById(R.id.iv_slot8);
    }
}
