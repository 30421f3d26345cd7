/*
 * Saves which of the first two home pages was last shown, page 0 as "commonly" and page 1 as
 * "recent"; later pages leave the saved value unchanged.
 */
package com.oe.platform.android.styles.sim

import android.support.v4.view.ViewPager
import com.oe.platform.android.util.AppHelper

/**
 * 监听首页左右滑动
 */
class HomePageChangeListener : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        if (position <= 1) {
            AppHelper.putPrefString("config", "lastHomePage", if (position == 0) "commonly" else "recent")
        }
    }
}
