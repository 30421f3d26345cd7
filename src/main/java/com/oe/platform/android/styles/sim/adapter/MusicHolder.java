/*
 * Holds the views of a music card: name, device, change and grant texts, the cover, previous,
 * switch and next images, an empty text, and the permission and detail layouts. Each is looked up
 * once by id in the constructor and exposed through a read-only getter.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class MusicHolder extends RecyclerView.ViewHolder {
    private final TextView musicName;
    private final TextView deviceText;
    private final TextView changeText;
    private final TextView grantText;
    private final ImageView cover;
    private final ImageView prevButton;
    private final ImageView switchIcon;
    private final ImageView nextButton;
    private final TextView emptyText;
    private final LinearLayout permissionLayout;
    private final LinearLayout detailLayout;

    public final TextView getMusicName() {
        return this.musicName;
    }

    public final TextView getDeviceText() {
        return this.deviceText;
    }

    public final TextView getChangeText() {
        return this.changeText;
    }

    public final TextView getGrantText() {
        return this.grantText;
    }

    public final ImageView getCover() {
        return this.cover;
    }

    public final ImageView getPrevButton() {
        return this.prevButton;
    }

    public final ImageView getSwitchIcon() {
        return this.switchIcon;
    }

    public final ImageView getNextButton() {
        return this.nextButton;
    }

    public final TextView getEmptyText() {
        return this.emptyText;
    }

    public final LinearLayout getPermissionLayout() {
        return this.permissionLayout;
    }

    public final LinearLayout getDetailLayout() {
        return this.detailLayout;
    }

    /**
     * All eleven views are resolved here with no null checks, so an id missing from the inflated
     * layout makes the matching getter return null.
     */
    public MusicHolder(View itemView) {
        super(itemView);
        this.musicName = (TextView) itemView.findViewById(R.id.tvMusicName);
        this.deviceText = (TextView) itemView.findViewById(R.id.tvDevice);
        this.changeText = (TextView) itemView.findViewById(R.id.tvChange);
        this.grantText = (TextView) itemView.findViewById(R.id.tvGrant);
        this.cover = (ImageView) itemView.findViewById(R.id.ivCover);
        this.prevButton = (ImageView) itemView.findViewById(R.id.ivPre);
        this.switchIcon = (ImageView) itemView.findViewById(R.id.ivSwitch);
        this.nextButton = (ImageView) itemView.findViewById(R.id.ivNext);
        this.emptyText = (TextView) itemView.findViewById(R.id.tvEmpty);
        this.permissionLayout = (LinearLayout) itemView.findViewById(R.id.llPermission);
        this.detailLayout = (LinearLayout) itemView.findViewById(R.id.llDetail);
    }
}
