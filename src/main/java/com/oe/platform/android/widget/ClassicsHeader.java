/*
 * Pull-to-refresh header built on the SmartRefreshLayout InternalClassics base. The constructor
 * sizes the arrow, progress and center views from styled attributes, installs default drawables
 * and loads the last update time. onStateChanged then swaps the title text and turns or hides the
 * arrow as the layout moves between refresh states. onFinish shows the success or failure text and
 * records a new update time. The status strings start empty and must be assigned by the caller
 * before any text appears.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oe.platform.android.ResourceIds;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.util.Date;
import java.util.List;

public class ClassicsHeader extends InternalClassics implements RefreshHeader
{
	public String pullDownText = "";
	public String refreshingText = "";
	public String loadingText = "";
	public String releaseToRefreshText = "";
	public String finishText ="";
	public String failedText = "";
	public String noMoreDataText = "";
	public String twoLevelText = "";

	protected Date lastUpdateTime;
	/**
	 * This is the base key for the saved time. The constructor appends the hosting context's class
	 * name, so each activity class keeps its own timestamp.
	 */
	protected String lastUpdateKey = "LAST_UPDATE_TIME";
	protected boolean enableLastUpdateTime = true;

	/**
	 * Stays null when the constructor returns early because the activity already holds fragments.
	 * In that case setLastUpdateTime only updates the field and saves nothing.
	 */
	protected SharedPreferences preferences;

	public ClassicsHeader(Context context)
	{
		this(context,null);
	}

	public ClassicsHeader(Context context,AttributeSet attrs)
	{
		this(context,attrs,0);
	}

	public ClassicsHeader(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		final View arrowView = this.mArrowView;
		final View progressView = this.mProgressView;
		final LinearLayout centerLayout = this.mCenterLayout;

		final DensityUtil dimens = new DensityUtil();
		TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ClassicsHeader);

		final RelativeLayout.LayoutParams lpArrowView = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		final RelativeLayout.LayoutParams lpProgressView = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
		final LinearLayout.LayoutParams lpCenterView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCenterView.topMargin = ta.getDimensionPixelSize(13, dimens.dip2px(0));
		// dip2px converts density-independent pixels to pixels, so the default right margin is 20
		// dp.
		lpProgressView.rightMargin = ta.getDimensionPixelSize(4,  dimens.dip2px(20));
		// The arrow shares the progress view's right margin, so both icons sit at the same place
		// beside the text.
		lpArrowView.rightMargin = lpProgressView.rightMargin;
		lpArrowView.width = ta.getLayoutDimension(3, lpArrowView.width);
		lpArrowView.height = ta.getLayoutDimension(3, lpArrowView.height);
		lpProgressView.width = ta.getLayoutDimension(6, lpProgressView.width);
		lpProgressView.height = ta.getLayoutDimension(6, lpProgressView.height);
		// Index 7 is read after indexes 3 and 6. When present, it gives the arrow and the progress
		// view the same size and overrides both earlier reads.
		lpArrowView.width = ta.getLayoutDimension(7, lpArrowView.width);
		lpArrowView.height = ta.getLayoutDimension(7, lpArrowView.height);
		lpProgressView.width = ta.getLayoutDimension(7, lpProgressView.width);
		lpProgressView.height = ta.getLayoutDimension(7, lpProgressView.height);

		mFinishDuration = ta.getInt(9, mFinishDuration);
		enableLastUpdateTime = ta.getBoolean(8, enableLastUpdateTime);
		// The stored integer is used as an ordinal of SpinnerStyle; without the attribute the
		// current style is kept.
		mSpinnerStyle = SpinnerStyle.values()[ta.getInt(1, mSpinnerStyle.ordinal())];

		// A drawable given by attribute is used as is. Otherwise a gray ArrowDrawable is created
		// and kept in mArrowDrawable; the progress view below follows the same rule.
		if (ta.hasValue(2)) {
			this.mArrowView.setImageDrawable(ta.getDrawable(2));
		} else {
			mArrowDrawable = new ArrowDrawable();
			mArrowDrawable.setColor(0xff666666);
			this.mArrowView.setImageDrawable(mArrowDrawable);
		}

		if (ta.hasValue(5)) {
			this.mProgressView.setImageDrawable(ta.getDrawable(5));
		} else {
			mProgressDrawable = new ProgressDrawable();
			mProgressDrawable.setColor(0xff666666);
			this.mProgressView.setImageDrawable(mProgressDrawable);
		}
		if (ta.hasValue(12)) {
			// A size given by attribute is applied in raw pixels. The fallback setTextSize(16) is
			// interpreted as scaled pixels.
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(12, DensityUtil.dp2px(16)));
		} else {
			mTitleText.setTextSize(16);
		}
		if (ta.hasValue(10)) {
			setPrimaryColor(ta.getColor(10, 0));
		}
		if (ta.hasValue(0)) {
			// The color at index 0 goes through setSpinnerStyle, which hands it to the base
			// setAccentColor.
			setSpinnerStyle(ta.getColor(0, 0));
		}

		ta.recycle();

		// The layout editor shows the refreshing text; at run time the header starts on the
		// pull-down text.
		mTitleText.setText(isInEditMode()?refreshingText:pullDownText);

		// If the hosting FragmentActivity already has fragments, the time is set to now and no
		// preferences are opened. Any failure during this check is printed, and the stored time is
		// read instead.
		try {
			if (context instanceof FragmentActivity) {
				FragmentManager ffm = ((FragmentActivity)context).getSupportFragmentManager();
				if (ffm!=null) {
					List<Fragment> fragments = ffm.getFragments();
					if (fragments!=null && fragments.size()>0) {// 已有 Fragment 时不读取保存的刷新时间
						setLastUpdateTime(new Date());
						return;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		lastUpdateKey += context.getClass().getName();
		preferences = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
		// If nothing has been saved under the key yet, the current time is used, and
		// setLastUpdateTime writes it back at once.
		this.setLastUpdateTime(new Date(preferences.getLong(lastUpdateKey, System.currentTimeMillis())));
	}

	@Override
	public void onStartAnimator(RefreshLayout jlayout, int height, int extendHeight) {}

	@Override
	public int onFinish(RefreshLayout layout, boolean success) {
		if (success) {
			mTitleText.setText(finishText);
			// A successful finish refreshes the time only when one is already set; a failure keeps
			// the old time.
			if (lastUpdateTime != null) {
				setLastUpdateTime(new Date());
			}
		}else{
			mTitleText.setText(failedText);
		}
		return 0;
	}

	public ClassicsHeader setSpinnerStyle(int s) {
		return (ClassicsHeader) super.setAccentColor(s);
	}

	public ClassicsHeader setLastUpdateTime(Date time) {
		lastUpdateTime = time;
		// Nothing is saved in the layout editor or when preferences were never opened. apply
		// writes to storage asynchronously.
		if (preferences !=null && !isInEditMode()) {
			preferences.edit().putLong(lastUpdateKey, time.getTime()).apply();
		}
		return this;
	}

	@Override
	public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
		final View arrowView = this.mArrowView;
		// None and PullDownToRefresh make the arrow visible and unrotated again, since Refreshing
		// and Loading hide it. ReleaseToRefresh turns it 180 degrees and ReleaseToTwoLevel turns
		// it back. Any other state leaves the text and arrow unchanged.
		switch (newState) {
			case None:
			case PullDownToRefresh:
				mTitleText.setText(pullDownText);
				arrowView.setVisibility(VISIBLE);
				arrowView.animate().rotation(0);
				break;
			case Refreshing:
			case RefreshReleased:
				mTitleText.setText(refreshingText);
				arrowView.setVisibility(GONE);
				break;
			case ReleaseToRefresh:
				mTitleText.setText(releaseToRefreshText);
				arrowView.animate().rotation(180);
				break;
			case ReleaseToTwoLevel:
				mTitleText.setText(twoLevelText);
				arrowView.animate().rotation(0);
				break;
			case Loading:
				arrowView.setVisibility(GONE);
				mTitleText.setText(loadingText);
				break;
		}
	}

	/**
	 * This routes to super.setAccentColor through setSpinnerStyle, so the override does not call itself.
	 */
	@Override
	public InternalClassics setAccentColor(int style) {
		return this.setSpinnerStyle(style);
	}
}
