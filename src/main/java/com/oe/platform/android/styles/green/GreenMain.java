/*
 * Shows the app's main screen as a ViewPager with four pages (room, scene, device, settings) and a
 * bottom bar of four tabs. Clicking a tab moves the pager. Any page change, whether from a click
 * or a swipe, recolours the tabs through onPageSelected. The tabIcons, tabLabels and tabButtons
 * arrays, and the adapter's switch, all use the same order, and the page count comes from
 * tabIcons.length.
 */
package com.oe.platform.android.styles.green;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;

public class GreenMain extends BaseFragment {
    @BindView(R.id.ll_scene)
    LinearLayout llScene;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;
    @BindView(R.id.ll_room)
    LinearLayout llRoom;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.iv_room)
    ImageView mIvRoom;
    @BindView(R.id.iv_scene)
    ImageView mIvScene;
    @BindView(R.id.iv_devices)
    ImageView mIvDevices;
    @BindView(R.id.iv_mine)
    ImageView mIvMine;
    @BindView(R.id.tv_room)
    TextView  mTvRoom;
    @BindView(R.id.tv_scene)
    TextView  mTvScene;
    @BindView(R.id.tv_devices)
    TextView  mTvDevices;
    @BindView(R.id.tv_mine)
    TextView  mTvMine;
    @BindView(R.id.vp_main)
    ViewPager mVpMain;
    /**
     * These arrays run parallel to the pager positions and are filled in createContentView, so
     * they are null before the view exists.
     */
    private TextView[]  tabLabels;
    private ImageView[] tabIcons;
    private static final String TAG = "GreenMain";
    
    /**
     * The clicked view is not used. Tab clicks animate the scroll.
     */
    private void onNavClick(int i, View view) {
        selectPage(i, true);
    }
    
    private void selectPage(int page, boolean smooth) {
        // Positions past the last tab are ignored, and no lower bound is checked.
        if (page >= tabIcons.length) {return;}
        mVpMain.setCurrentItem(page, smooth);
    }
    
    /**
     * Resets every tab before highlighting the selected one, so exactly one tab shows the green
     * colour.
     */
    private void updateTabs(int selected) {
        for (int i = 0; i < tabIcons.length; i++) {
            tabLabels[i].setTextColor(ThemeUtils.getDefaultTextColor());
            tabIcons[i].setSelected(false);
        }
        tabLabels[selected].setTextColor(getResources().getColor(R.color.greenDefault));
        tabIcons[selected].setSelected(true);
    }
    
    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_green_main, container, false);
        unbinder = bindViews(this, linearLayout);
        // Index order must match the adapter cases and tabButtons. For example, index 1 is the
        // scene icon, the scene label and GreenScene.
        tabIcons = new ImageView[]{mIvRoom, mIvScene, mIvDevices, mIvMine};
        tabLabels = new TextView[]{mTvRoom, mTvScene, mTvDevices, mTvMine};
        mVpMain.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            
            @Override
            public Fragment getItem(final int position) {
                // getCount limits positions to 0..3, so the switch always returns a page.
                BaseFragment res = null;
                switch (position) {
                    case 0:
                        res = new GreenRoom();
                        break;
                    case 1:
                        res = new GreenScene();
                        break;
                    case 2:
                        res = new GreenDevice();
                        break;
                    case 3:
                        res = new GreenSetting();
                        break;
                }
                return res;
            }
            
            @Override
            public int getCount() {
                return tabIcons.length;
            }
        });
        // Only onPageSelected is acted on. It fires for clicks and swipes alike, which keeps the
        // highlight in step.
        mVpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {}
            
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(final int position) {
                updateTabs(position);
            }
        });
        LinearLayout[] tabButtons = new LinearLayout[]{llRoom, llScene, llDevice, llAbout};
        // pos is a per-iteration copy, so each lambda opens its own tab.
        for (int i = 0; i < tabIcons.length; i++) {
            int pos = i;
            tabButtons[pos].setOnClickListener(v -> onNavClick(pos, v));
        }
        // Highlights the starting page, because ViewPager does not call onPageSelected for the
        // initial item.
        updateTabs(mVpMain.getCurrentItem());
        return linearLayout;
    }
    
    @Override
    public boolean isFullscreen() {
        return true;
    }
    
    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
