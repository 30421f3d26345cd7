/*
 * Lets the user choose between two home layouts, list style 0 and block style 1, stored through
 * AppSettings. createContentView binds the views, tints both check marks with the theme colour and
 * marks the saved style; tapping a row saves that style and closes the screen, while the back icon
 * only closes it.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;

public class SimHomeStyle extends TitleBarFragment {

    @BindView(R.id.iv_back)
    TintImageView mIvBack;
    @BindView(R.id.rl_title)
    RelativeLayout mRlTitle;
    @BindView(R.id.iv_list_checked)
    TintImageView mIvListChecked;
    @BindView(R.id.ll_block)
    LinearLayout mLlBlock;
    @BindView(R.id.iv_block_checked)
    TintImageView mIvBlockChecked;
    @BindView(R.id.ll_list)
    LinearLayout mLlList;

    @Override
    protected ViewGroup createTitleBar() {
        mRlTitle.setTag(true);
        return mRlTitle;
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_style, container, false);
        // bindViews fills the @BindView fields and returns the unbinder; those fields are null
        // until this line runs.
        unbinder = bindViews(this, v);

        mIvBack.setOnClickListener(this::onRetryClick);
        mIvListChecked.setTintColor(ThemeUtils.getThemeColor());
        mIvBlockChecked.setTintColor(ThemeUtils.getThemeColor());
        mLlList.setOnClickListener(this::openBluetoothSettings);
        mLlBlock.setOnClickListener(this::openLocationSettings);

        // Any saved value other than 0 is shown as block style and written back as 1, so an
        // unexpected stored value becomes 1.
        if (AppSettings.getHomeStyle() == 0) {
            applyBackgroundColor(0);
        } else {
            applyBackgroundColor(1);
        }

        return (LinearLayout) v;
    }

    private void openLocationSettings(View v) {
        applyBackgroundColor(1);
        popBack();
    }

    private void openBluetoothSettings(View v) {
        applyBackgroundColor(0);
        popBack();
    }

    private void onRetryClick(View v) {
        popBack();
    }

    // 0 为列表样式，其它为方块样式
    private void applyBackgroundColor(int currentItem) {
        // Exactly one check mark is visible, and the choice is persisted on every call, including
        // the initial one in createContentView.
        mIvListChecked.setVisibility(currentItem == 0 ? View.VISIBLE : View.GONE);
        mIvBlockChecked.setVisibility(currentItem == 0 ? View.GONE : View.VISIBLE);
        AppSettings.setHomeStyle(currentItem);
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
