package com.oe.platform.android.widget.replace;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter of fragment pages; subclasses give getItem and getCount.
 */
public abstract class ReplacePagerAdapter extends FragmentPagerAdapter {

    public ReplacePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
