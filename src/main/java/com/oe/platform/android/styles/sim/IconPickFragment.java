/*
 * Shows a grid of status icons and lets the user pick one for the UniId given in the fragment
 * arguments. createContentView reads the "uniId" argument and picks a column count. It then wires
 * a RecyclerView whose adapter draws one square ImageView per entry in
 * ResourceIds.DrawableIds.statusIcons. Tapping an icon sends a RenameUniIdTrans carrying the
 * icon's index and hands the same index to a pending SimEditScenePage if AppConfig holds one. The
 * page pops back when the transaction callback fires. createTitleBar returns rootLayout3, which is
 * only assigned in createContentView.
 */
package com.oe.platform.android.styles.sim;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.history.SimEditScenePage;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.GridSpacingDecoration;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.oe.platform.android.widget.replace.RecyclerView;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;

public class IconPickFragment extends TitleBarFragment {
    private RelativeLayout rootLayout3;

    /**
     * Default used when the arguments carry no non-empty "uniId" string.
     */
    UniId uniId = new UniId(0L, 0L);
    /**
     * Column count, raised to 6 in createContentView when AppSettings.enabled; bindHolder divides
     * the screen width by it.
     */
    private int spanCount = 3;

    private void onBackClick(View view){
        popBack();
    }

    @Override
    protected ViewGroup createTitleBar() {
        rootLayout3.setTag(true);
        return this.rootLayout3;
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llParent = (LinearLayout) inflater.inflate(R.layout.frag_sim_scene_icon_pic, container, false);
        TintImageView ivReturn = llParent.findViewById(R.id.iv_back);
        RecyclerView rvIconPic = llParent.findViewById(R.id.rv_icon_pic);
        rootLayout3 = llParent.findViewById(R.id.rl_top);
        ivReturn.setOnClickListener(v -> onBackClick(v));

        Bundle bundle = getArguments();
        if (bundle != null) {
            String uniIdStr = bundle.getString("uniId", "");
            // A missing or empty string keeps the default id.
            if (!TextUtils.isEmpty(uniIdStr)) uniId = new UniId(uniIdStr);
        }

        if (AppSettings.enabled) spanCount = 6;
        IconAdapter iconAdapter = new IconAdapter();
        rvIconPic.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        // The spacing decoration gets the same spanCount as the layout manager, so its gaps match
        // the columns.
        rvIconPic.addItemDecoration(new GridSpacingDecoration(2, spanCount));
        rvIconPic.setAdapter(iconAdapter);
        return llParent;
    }

    private class IconViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public IconViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class IconAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        /**
         * Plain helper called from onCreateViewHolder; each cell is a bare ImageView with no
         * layout file.
         */
        public IconViewHolder createHolder(ViewGroup parent, int viewType) {
            ImageView ivIcon = new ImageView(getActivity());
            return new IconViewHolder(ivIcon);
        }

        public void bindHolder(IconViewHolder holder, int position) {
            ImageView ivIcon = (ImageView) holder.itemView;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
            // Example: a 1080 px screen with 3 columns gives 1080/3 - 1 = 359 px per cell, and the
            // first column gets 360, so a row is 1078 px wide.
            lp.width = AppHelper.getScreenWidth() / spanCount - 1;
            if (position % spanCount == 0) lp.width += 1;
            // Height copies width, so every cell is square.
            lp.height = lp.width;
            ivIcon.setLayoutParams(lp);
            // 30 dp of padding on every side leaves the icon a smaller centre area, cropped to
            // fill it.
            int padding = AppHelper.dpToPx(30.0F);
            ivIcon.setPadding(padding, padding, padding, padding);
            ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Position indexes statusIcons directly; getItemCount returns that array's length, so
            // position stays in range.
            ivIcon.setImageResource(ResourceIds.DrawableIds.statusIcons[position]);
            holder.itemView.setBackgroundColor(Color.WHITE);
            // The listener is set again on every bind, so it captures the position of the item now
            // shown in this recycled view.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }

        private void onItemClick(final int position, View item) {
            // The chosen icon's index is sent as the transaction's value for the current uniId.
            NetTrans.RenameUniIdTrans trans = new NetTrans.RenameUniIdTrans(
                    15, uniId, position);
            trans.setCallback((t, errCode, errMsg) -> onSendResult(t, errCode, errMsg));
            sendCommand(trans);

            // Only a SimEditScenePage receives the index; any other pending object, or none, is
            // ignored.
            Object pendingData = AppConfig.takePendingData();
            if (pendingData instanceof SimEditScenePage) {
                SimEditScenePage page = (SimEditScenePage) pendingData;
                page.updateSceneValue(position);
            }



        }

        /**
         * Pops back whatever errCode is, so a failed send also closes the picker.
         */
        private void onSendResult(NetTrans trans, int errCode, String errMsg){
            popBack();
        }

        @Override
        public int getItemCount() {
            return ResourceIds.DrawableIds.statusIcons.length;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int i) {
            bindHolder((IconViewHolder) holder, i);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

}
