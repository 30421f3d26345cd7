/*
 * Settings screen with three title-bar modes and a four-column grid of eight theme colors. Mode 0
 * paints the title bar black, mode 1 restores the default title colors and turns on the white
 * status background, and mode 2 uses the current theme color; applyBackgroundColor applies a mode,
 * stores the title color for modes 0 and 2, and records the mode in selectedIndex. onResumeHook
 * derives the mode from stored settings on every resume. A tap on a color saves it, also recolors
 * the title bar in mode 2, then leaves the screen. createContentView has to run before
 * createTitleBar, which returns the bar found there.
 */
package com.oe.platform.android.styles.sim;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.graphics.drawable.DrawableCompat;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.GridSpacingDecoration;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.oe.platform.android.widget.replace.RecyclerView;

public class ThemeColorFragment extends TitleBarFragment {

    private static final String TAG44 = "dc";

    /**
     * Parallel to themeColorNames: grid position i shows the color here with the name at the same
     * index, so both arrays must keep the same length and order.
     */
    private int[] themeColors = {R.color.simplicityDefaultThemeColor, R.color.cyan, R.color.blue, R.color.violet, R.color.green,
            R.color.red, R.color.pink, R.color.yellow};

    private int[] themeColorNames = {R.string.orange, R.string.cyan, R.string.blue, R.string.violet, R.string.green, R.string.red, R.string.pink, R.string.yellow};

    private int columnCount;

    private TintImageView backButton;

    private TextView titleText;

    private ImageView[] selectIcons;

    private TintImageView followIcon;

    /**
     * Current mode index, written by applyBackgroundColor; onItemClicked checks it for 2 to decide
     * whether the title bar follows a newly picked color.
     */
    private int selectedIndex;

    private RelativeLayout titleBar11;

    private void onModeClicked(int index, View v) {
        applyBackgroundColor(index);
    }

    private void openLocationSettings(View v) {
        popBack();
    }

    @Override
    protected ViewGroup createTitleBar() {
        // titleBar11 is assigned in createContentView, so this returns null if that has not run
        // yet.
        titleBar11.setTag(Boolean.valueOf(true));
        return titleBar11;
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout fragView = (LinearLayout) inflater.inflate(R.layout.fragment_theme_color_pic, container, false);

        backButton = (TintImageView) fragView.findViewById(R.id.iv_back);

        backButton.setOnClickListener((v) -> {
            this.openLocationSettings(v);
        });

        LinearLayout blackMode = (LinearLayout) fragView.findViewById(R.id.ll_black);
        titleText = (TextView) fragView.findViewById(R.id.tv_title);
        ImageView selectBlackMode = (ImageView) fragView.findViewById(R.id.iv_select_black);

        LinearLayout whiteMode = (LinearLayout) fragView.findViewById(R.id.ll_white);
        TintImageView selectWhiteMode = (TintImageView) fragView.findViewById(R.id.iv_select_white);

        LinearLayout followMode = (LinearLayout) fragView.findViewById(R.id.ll_follow);
        ImageView selectFollowMode = (ImageView) fragView.findViewById(R.id.iv_select_follow);

        followIcon = (TintImageView) fragView.findViewById(R.id.iv_follow);
        followIcon.setTintColor(ThemeUtils.getThemeColor());

        // mutate() gives this drawable its own state, so the tint does not spread to other views
        // that use the select drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.select).mutate();
        DrawableCompat.setTint(drawable, resolveColor(R.color.simIconDefaultColor));
        selectWhiteMode.setImageDrawable(drawable);

        // Order sets the mode indexes: 0 black, 1 white, 2 follow, matching modeItems and the
        // values applyBackgroundColor and onResumeHook use.
        selectIcons = new ImageView[]{selectBlackMode, selectWhiteMode, selectFollowMode};

        LinearLayout[] modeItems = {blackMode, whiteMode, followMode};

        for (int i = 0; i < modeItems.length; i++) {
            // Java lambdas need an effectively final value, so each iteration copies its index for
            // its listener.
            final int index = i;
            modeItems[i].setOnClickListener((v) -> {
                this.onModeClicked(index, v);
            });
        }

        RecyclerView rv = (RecyclerView) fragView.findViewById(R.id.rv_theme_color);

        titleBar11 = (RelativeLayout) fragView.findViewById(R.id.rl_title);


        rv.setAdapter(new ThemeColorAdapter());
        // onBindViewHolder sizes items with this value, so it has to stay equal to the span count
        // given to the layout manager.
        columnCount = 4;
        rv.addItemDecoration(new GridSpacingDecoration(1, columnCount));
        rv.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

        return fragView;
    }


    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // If initThemeIfNeeded() returns false the mode is 1; otherwise a stored title color equal
        // to blackTitleBar gives 0 and any other gives 2.
        applyBackgroundColor(initThemeIfNeeded() ? AppSettings.getTitleColor() == resolveColor(R.color.blackTitleBar) ? 0 : 2 : 1);
    }

    public void applyBackgroundColor(int index) {
        // Only mode 1 turns on the white status background and, at the end, the activity loading
        // state.
        boolean existThemePic = index == 1;
        selectedIndex = index;

        // Shows the check icon of the chosen mode and hides the others; an index outside 0 to 2
        // hides all three.
        for (int i = 0; i < selectIcons.length; i++) {
            if (i != index) {
                selectIcons[i].setVisibility(View.GONE);
            } else {
                selectIcons[i].setVisibility(View.VISIBLE);
            }
        }

        AppSettings.setWhiteStatusBg(existThemePic);

        // -1 marks mode 1, which stores no title color; the else branch below then resets the
        // title bar to the default resources by hand.
        int titleColor = -1;
        if (index == 0) {
            titleColor = resolveColor(R.color.blackTitleBar);
        } else if (index == 2) {
            titleColor = ThemeUtils.getThemeColor();
        }

        if (titleColor != -1) {
            setBackgroundColorOverride(titleColor);
            AppSettings.setTitleColor(titleColor);
        } else {
            ViewGroup titleLayout = getTitleBar();
            if (titleLayout != null) {
                int theTitlelColor = resolveColor(R.color.simTitleBackground);
                titleLayout.setBackgroundColor(theTitlelColor);
                View statusBarView = getStatusBarView();
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(theTitlelColor);
                }
                titleText.setTextColor(resolveColor(R.color.titleColor));
                backButton.setTintColor(resolveColor(R.color.simIconDefaultColor));
            }
        }

        // Runs in every mode, including mode 1, where it receives -1.
        setThemeColor(titleColor);

        setActivityLoading(existThemePic);
    }


    class ThemeColorViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        TextView titleView;
        ImageView selectView;
        TintImageView iconView;

        public ThemeColorViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            iconView = (TintImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    private class ThemeColorAdapter extends android.support.v7.widget.RecyclerView.Adapter<ThemeColorViewHolder> {

        @Override
        public ThemeColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeColorViewHolder(
                    LayoutInflater.from(getActivity()).inflate(R.layout.item_theme_color, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeColorViewHolder holder, final int position) {

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Cells are squares one pixel narrower than a column's share of the screen, with the
            // first column one pixel wider: on a 1080-pixel screen with 4 columns, cells are 269
            // wide and column 0 is 270.
            params.width = AppHelper.getScreenWidth() / columnCount - 1;
            if (position % columnCount == 0) {
                params.width++;
            }

            params.height = params.width;
            holder.itemView.setLayoutParams(params);
            final int themeColor = getResources().getColor(themeColors[position]);
            // Compares resolved color values, not resource ids, with the stored theme color to
            // place the check mark.
            holder.selectView.setVisibility(themeColor == AppSettings.getThemeColor() ? View.VISIBLE : View.GONE);
            holder.iconView.setTintColor(themeColor);
            holder.titleView.setText(themeColorNames[position]);

            // The row and its icon share one listener, so a tap on either picks the color.
            View.OnClickListener clickListener = (v) -> {
                onItemClicked(themeColor, v);
            };

            holder.itemView.setOnClickListener(clickListener);
            holder.iconView.setOnClickListener(clickListener);
        }

        private void onItemClicked(int themeColor, View v) {
            // Writes only on change, but the rest still runs, so tapping the current color also
            // refreshes the grid and closes the screen.
            if (themeColor != AppSettings.getThemeColor()) {
                AppSettings.setThemeColor(themeColor);
            }
            notifyDataSetChanged();
            followIcon.setTintColor(ThemeUtils.getThemeColor());
            // In follow mode the stored title color and the title bar take the new color at once.
            if (selectedIndex == 2) {
                AppSettings.setTitleColor(themeColor);
                setBackgroundColorOverride(themeColor);
                setThemeColor(themeColor);
            }
            popBack();
        }

        @Override
        public int getItemCount() {
            return themeColors.length;

        }
    }
}
