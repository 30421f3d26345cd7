/*
 * Gives empty bodies to all three ViewPager page-change callbacks, so subclasses override only the
 * ones they need.
 */
package com.oe.platform.android.input;

import android.support.v4.view.ViewPager;

public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectedPosition) {

    }
}
