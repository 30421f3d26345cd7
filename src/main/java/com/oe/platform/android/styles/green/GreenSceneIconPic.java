/*
 * Shows the nine scene icons in a three-column grid. When one is tapped, it stores the position in
 * the static GreenCreateScene.iconIndex and pops back. IconAdapter builds each cell in code as a
 * square ImageView sized from the screen width. IconSpacingDecoration adds a 2-pixel gap beside
 * and under cells, using the same column count of three.
 */
package com.oe.platform.android.styles.green;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.replace.GridLayoutManager;

public class GreenSceneIconPic extends GreenBaseFragment {
    @BindView(R.id.iv_back) ImageView mIvBack;
    @BindView(R.id.rv_icon_pic) RecyclerView mRvIconPic;

    private IconAdapter adapter;
    /**
     * The tapped position is an index into this array, so its order must stay identical to
     * GreenScene.sceneIcons, which resolves saved indices.
     */
    private int[] iconIds = {R.drawable.scene_icon_film,
            R.drawable.scene_icon_sport,
            R.drawable.scene_icon_music,
            R.drawable.scene_icon_drink,
            R.drawable.scene_icon_computer,
            R.drawable.scene_icon_read,
            R.drawable.scene_icon_house,
            R.drawable.scene_icon_pill,
            R.drawable.scene_icon_coffee};

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mRootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_icon_pic, container, false);
        unbinder = bindViews(this, mRootLayout);

        mIvBack.setOnClickListener(this::onBackClick);

        adapter = new IconAdapter();

        // The column count here must match the % 3 tests in the decoration and in bindIcon.
        mRvIconPic.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRvIconPic.addItemDecoration(new IconSpacingDecoration(2));
        mRvIconPic.setAdapter(adapter);

        return mRootLayout;
    }

    private void onBackClick(View view) {
        popBack();
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }

    public class IconSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public IconSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every cell gets a left and a bottom gap; positions 0, 3 and 6 fall in the first column
         * and lose the left gap.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;

            // No left spacing for the first column
            if (parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }

    private class IconAdapter extends RecyclerView.Adapter {

        public IconViewHolder newViewHolder(ViewGroup parent, int viewType) {
            // No layout file is used; the cell's size, padding and image are all set in bindIcon.
            ImageView imageView = new ImageView(getActivity());
            return new IconViewHolder(imageView);
        }

        public void bindIcon(IconViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            // Width is a third of the screen minus one pixel, with one added back for the first
            // column; on a 1080-pixel screen that gives 360 for column one and 359 for the others.
            params.width = AppHelper.getScreenWidth() / 3 - 1;
            if (position % 3 == 0) params.width++;
            // Setting the height to the width keeps each cell square.
            params.height = params.width;
            imageView.setLayoutParams(params);
            // 30 dp of padding on each side shrinks the drawn icon inside the square.
            int padding = AppHelper.dpToPx(30.0F);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(iconIds[position]);
            holder.itemView.setBackgroundColor(Color.WHITE);

            holder.itemView.setOnClickListener(view -> onIconSelected(position, view));
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindIcon((IconViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        private void onIconSelected(int position, View view) {
            // A static field carries the choice out of this page, and popBack then returns to the
            // previous page.
            GreenCreateScene.iconIndex = position;
            popBack();
        }
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        public IconViewHolder(View itemView) {
            super(itemView);
        }
    }
}
