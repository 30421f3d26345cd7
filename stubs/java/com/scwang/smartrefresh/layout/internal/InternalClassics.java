// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.internal.InternalClassics: the base of the classic
// header (a centred title with an arrow and a progress spinner at its left). Only the members the project's
// ClassicsHeader uses.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class InternalClassics extends RelativeLayout {
    protected TextView mTitleText;
    protected ImageView mArrowView;
    protected ImageView mProgressView;
    protected LinearLayout mCenterLayout;
    protected ArrowDrawable mArrowDrawable;
    protected ProgressDrawable mProgressDrawable;
    protected SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    protected int mFinishDuration = 500;

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DensityUtil density = new DensityUtil();
        setMinimumHeight(density.dip2px(60));

        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setId(android.R.id.widget_frame);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(0xff666666);
        mCenterLayout.addView(mTitleText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, lpCenter);

        mArrowView = new ImageView(context);
        mProgressView = new ImageView(context);
        mProgressView.setVisibility(GONE);
        int size = density.dip2px(20);
        RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(size, size);
        lpArrow.addRule(CENTER_VERTICAL);
        lpArrow.addRule(LEFT_OF, android.R.id.widget_frame);
        addView(mArrowView, lpArrow);
        RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(size, size);
        lpProgress.addRule(CENTER_VERTICAL);
        lpProgress.addRule(LEFT_OF, android.R.id.widget_frame);
        addView(mProgressView, lpProgress);
    }

    /** Background colour of the header. */
    public InternalClassics setPrimaryColor(int primaryColor) {
        setBackgroundColor(primaryColor);
        return this;
    }

    /** Colour of the title, the arrow and the spinner. */
    public InternalClassics setAccentColor(int accentColor) {
        mTitleText.setTextColor(accentColor);
        if (mArrowDrawable != null) mArrowDrawable.setColor(accentColor);
        if (mProgressDrawable != null) mProgressDrawable.setColor(accentColor);
        return this;
    }

    /** Title size in dp. */
    public InternalClassics setTextSizeTitle(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }
}
