/*
 * Runs the blue style's main full-screen page: a three-page ViewPager for recent, devices and
 * groups with a matching tab bar, a top bar with navigation and add buttons, and a start-side
 * drawer holding account, network, about and logout entries. createContentView inflates and binds
 * the layout, wires every click handler, reuses one pager adapter across view rebuilds and
 * registers logoutCallback with the account refresher, which onDestroyViewHook removes again. Tab
 * state flows one way: a tab tap moves the pager, and the pager's page-selected event calls
 * selectTab to restyle the tabs. Logout shows a blocking progress dialog, may sync the network
 * first, and races the account's logout callback against a delayed timeout, with logoutSeq
 * deciding which one wins.
 */
package com.oe.platform.android.styles.blue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.callback.AccountListenerAdapter;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AccountValidator;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.dalvetec.utils.ColorUtils;
import com.ws.api.Account;
import com.ws.up.frame.network.GlobalNetwork;

public class BlueMain extends BaseFragment {
    private final static String logTag = "BlueMain";

    @BindView(R.id.iv_nav)
    ImageView ivNav;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_title)
    TextView ivTitle;

    @BindView(R.id.iv_portrait)
    RoundImageView ivPortrait;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.ll_account)
    LinearLayout llAccount;
    @BindView(R.id.tv_net)
    TextView tvNet;
    @BindView(R.id.ll_net)
    LinearLayout llNet;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.tv_logout)
    TextView tvLogout;

    @BindView(R.id.blue_main_drawer)
    DrawerLayout blueMainDrawer;

    @BindView(R.id.vp_main)
    ViewPager vpMain;

    @BindView(R.id.ll_recent)
    LinearLayout llRecent;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.iv_recent)
    ImageView ivRecent;
    @BindView(R.id.iv_devices)
    ImageView ivDevice;
    @BindView(R.id.iv_groups)
    ImageView ivGroup;
    @BindView(R.id.tv_groups)
    TextView tvGroup;
    @BindView(R.id.tv_devices)
    TextView tvDevices;
    @BindView(R.id.tv_recent)
    TextView tvRecent;
    @BindView(R.id.iv_ble_state)
    TImageView ivBleState;
    @BindView(R.id.conn_stat)
    TextView connStat;

    /**
     * Index of the highlighted tab; it outlives the view, so createContentView restores it and
     * falls back to 0 when it is out of range.
     */
    private int currentTab = 0;
    /**
     * Parallel arrays filled in createContentView: the tab container and the title at the same
     * index belong to the same pager page.
     */
    private View[] tabViews = null;
    private TextView[] tabTitles = null;
    /**
     * Created on the first confirmed logout and reused by later attempts, including retryLogout.
     */
    private ProgressDialog progressDialog;
    /**
     * Built once and kept when the view is rebuilt, so the new pager gets the same adapter back.
     */
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Bumped by each logout attempt and by every onLogout; a pending timeout acts only if the
     * value still equals the one it captured, e.g. an attempt captures 3, onLogout raises it to 4,
     * and the timeout then sees 3 != 4 and does nothing. Volatile so a write from the listener's
     * thread is seen by the timeout check.
     */
    private volatile int logoutSeq = 0;

    /**
     * Only moves the pager; the tab highlight follows through the page-change listener calling
     * selectTab. The view argument is unused.
     */
    private void showPage(int index, View v) {
        vpMain.setCurrentItem(index);
    }

    private static void dismissOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens account details only for a logged-in, non-local account; a local account or a
     * logged-out user goes to the login page.
     */
    private void onAccountClick(boolean isLocalAcc, View v) {
        toggleDrawer();
        Class cls = ((Account.getInstance().isLoggedIn() && !isLocalAcc) ? BlueAccDetail.class : BlueLogin.class);
        openPage(cls);
    }

    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is kept after this, so retryLogout can show it again.
        if (progressDialog == null) {
            progressDialog = new TintedProgressDialog(getContext());
        }
        progressDialog.setMessage(getString(R.string.logging_out));
        // Not cancelable while logging out; dismissProgress turns cancelability back on when it
        // hides the dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Claims a new sequence number; the timeout below acts only if neither a later attempt nor
        // a completed logout has bumped logoutSeq since.
        final int seq = ++logoutSeq;
        final Runnable r = () -> { if (seq == logoutSeq) onTimeoutRetry(); };
        NetworkUiHelper.checkNetworkSyncAsync(new NetworkUiHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                // The timeout is armed only after sync succeeds and before logout starts, so a
                // logout that never answers ends through onTimeoutRetry reporting an error.
                postRunnableDelayed(r, ResourceIds.Defaults.timeoutMillis);
                AppHelper.showToastRes(R.string.sync_net_succ, Toast.LENGTH_LONG);
                Account.getInstance().getRefresher().logout(null);
                AccountValidator.reset();
            }

            @Override
            public void onFailure() {
                // No timeout is armed on failure; onSyncFailed runs later and lets the user log
                // out without syncing.
                postRunnable(() -> onSyncFailed());
            }
        });
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean loaded, boolean cachedData, boolean tryRemote) {
        // The bound views are null before binding and after unbind, so a network event outside
        // that window is ignored.
        if (ivBleState != null && connStat != null) {
            ivBleState.setTintColor(loaded ? ThemeUtils.getThemeColor() : ColorUtils.parseColor("#999999"));
            ivBleState.setAlpha(loaded ? 1.0f : 0.382f);
            // The disconnected notice shows only while the network is not loaded.
            connStat.setVisibility(loaded ? View.GONE : View.VISIBLE);
        }
    }

    private void onAboutClick(View v) {
        blueMainDrawer.closeDrawer(Gravity.START);
        openPage(BlueAboutUs.class);
    }

    /**
     * Closes the drawer, then asks for confirmation; only the positive button starts
     * onLogoutConfirm.
     */
    private void onLogoutClick(View v) {
        toggleDrawer();
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sure_to_logout))
                .setPositiveButton(R.string.confirm, (dialog, which) -> onLogoutConfirm(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismissOnCancel(dialog, which))
                .show();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    /**
     * Resets every tab to the plain text color, then highlights index with the theme color.
     */
    private void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(false);
            tabTitles[i].setTextColor(getContext().getResources().getColor(R.color.blueNavTextBlack));
        }
        tabTitles[index].setTextColor(ThemeUtils.getThemeColor());
        tabViews[index].setSelected(true);
        // The pager is moved only when it differs, because setCurrentItem leads back here through
        // onPageSelected.
        if (index != vpMain.getCurrentItem()) {
            vpMain.setCurrentItem(index);
        }
        // The add button is hidden on page 0 because onAddClick acts only on pages 1 and 2.
        ivAdd.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void onNetClick(View v) {
        toggleDrawer();
        openPage(BluePlace.class);
    }

    /**
     * Picks the add page from the pager's current page: 1 opens the add-device page, 2 opens the
     * group editor, any other page does nothing.
     */
    private void onAddClick(View v) {
        switch (vpMain.getCurrentItem()) {
            case 1:
                openPage(BlueAddDevice.class);
                break;
            case 2:
                NetworkUiHelper.openPage(this, BlueEditGroup.class);
                break;
            default:
                break;
        }
    }

    private void onNavClick(View v) {
        toggleDrawer();
    }

    /**
     * Dismissal is posted to the main thread, so it works whichever thread calls the logout
     * listener.
     */
    private void postDismissProgress() {
        AppHelper.postToMainThread(() -> dismissProgress());
    }

    /**
     * Registered with the account refresher while the view exists; a real logout and an error both
     * end the same way.
     */
    private AccountListenerAdapter logoutCallback = new AccountListenerAdapter() {
        @Override
        public void onLogout() {
            // Bumping logoutSeq cancels any pending timeout, so a finished logout is not followed
            // by a timeout error.
            logoutSeq++;
            postDismissProgress();
            AppHelper.showToastNow(getString(R.string.logout_success), 0);
        }

        @Override
        public void onError(int err, String message) {
            // Any error, including the timeout reported as code 1009, still clears the local
            // account and finishes as a logout.
            Account.getInstance().clear();
            onLogout();
        }
    };

    /**
     * Hides the progress and offers to log out anyway: confirm goes to retryLogout, cancel only
     * closes the prompt.
     */
    private void onSyncFailed() {
        postDismissProgress();
        new AlertDialog.Builder(getActivity()).setMessage(R.string.logout_sync_failed_tip)
                .setPositiveButton(R.string.confirm, (dlg, which) -> retryLogout(dlg, which))
                .setNegativeButton(R.string.cancel, (dlg, which) -> dismissDialog(dlg, which)).show();
    }

    private static void dismissDialog(DialogInterface dlg, int which) {
        dlg.dismiss();
    }

    /**
     * This reuses progressDialog without a null check. It relies on onLogoutConfirm having
     * created it earlier in the same flow.
     */
    private void retryLogout(final DialogInterface dlg, int which) {
        dlg.dismiss();
        progressDialog.setMessage(getString(R.string.logging_out));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // This path skips the sync check and logs out directly. Its timeout works the same way as
        // in onLogoutConfirm.
        final int seq = ++logoutSeq;
        final Runnable r = () -> { if (seq == logoutSeq) onTimeout(); };
        postRunnableDelayed(r, ResourceIds.Defaults.timeoutMillis);
        Account.getInstance().getRefresher().logout(null);
        AccountValidator.reset();
    }

    /**
     * Opens the start drawer if it is closed and closes it if open; the nav, account, network and
     * logout handlers all use it.
     */
    private void toggleDrawer() {
        if (blueMainDrawer.isDrawerOpen(Gravity.START)) blueMainDrawer.closeDrawer(Gravity.START);
        else blueMainDrawer.openDrawer(Gravity.START);
    }

    /**
     * Reached from retryLogout's delayed runnable only while its sequence still matches; reports
     * the timeout through logoutCallback, which clears the account.
     */
    private void onTimeout() {
        if (logoutCallback != null) {
            logoutCallback.onError(1009, getString(R.string.timeout));
        }
    }

    /**
     * Same result as onTimeout, but armed by the sync-first path in onLogoutConfirm.
     */
    private void onTimeoutRetry() {
        if (logoutCallback != null) {
            logoutCallback.onError(1009, getString(R.string.timeout));
        }
    }

    /**
     * Does nothing if no dialog exists or it is hidden; otherwise restores cancelability before
     * dismissing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without a network a bare layout is returned and nothing is bound, so no listener gets
        // registered.
        if (handleNullError(network)) return new LinearLayout(getActivity());
        View view = inflater.inflate(R.layout.fragment_blue_main, parent, false);
        // Must run before any bound field is touched below.
        unbinder = bindViews(this, view);
        // State saving is off for the drawer and, at 292, the pager, so a rebuilt view starts from
        // currentTab rather than saved view state.
        blueMainDrawer.setSaveEnabled(false);
        ivNav.setOnClickListener(v -> onNavClick(v));
        tabViews = new View[]{llRecent, llDevice, llGroup};
        tabTitles = new TextView[]{tvRecent, tvDevices, tvGroup};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            final BlueMain main = this;
            tabViews[i].setOnClickListener(v -> main.showPage(index, v));
        }
        // A missing pager also yields a bare layout; by then only the nav and tab clicks are
        // wired.
        if (vpMain == null) return new LinearLayout(getActivity());
        vpMain.setSaveEnabled(false);
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Pages come from the child fragment manager, so they belong to this fragment.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    // Pages 0, 1 and 2 are recent, device list and group selection; getCount keeps
                    // the pager within them.
                    BaseFragment f = null;
                    switch (i) {
                        case 0:
                            f = new BlueRecent();
                            break;
                        case 1:
                            f = new BlueDeviceList();
                            break;
                        case 2:
                            f = new BlueGroupSelect();
                            break;
                        default:
                            break;
                    }
                    return f;
                }

                @Override
                public int getCount() {
                    return 3;
                }
            };
        }
        vpMain.setAdapter(pagerAdapter);
        ivAdd.setOnClickListener(v -> onAddClick(v));
        // fixed user id of the offline local account
        boolean isLocalAcc = "00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId());
        llAccount.setOnClickListener(v -> onAccountClick(isLocalAcc, v));
        // The local account shows a fixed local name instead of its user name.
        tvAccount.setText(isLocalAcc ? getString(R.string.local_user_name) : (Account.getInstance().userName));
        tvNet.setText(getGlobalNetwork().getNetworkName());
        llNet.setOnClickListener(v -> onNetClick(v));
        tvLogout.setOnClickListener(v -> onLogoutClick(v));
        llAbout.setOnClickListener(v -> onAboutClick(v));
        // Clamps a stale index to the first page before selecting it.
        if (currentTab < 0 || currentTab >= pagerAdapter.getCount()) {
            currentTab = 0;
        }
        selectTab(currentTab);
        // Paired with the removal in onDestroyViewHook, so the listener lives as long as the view.
        Account.getInstance().getRefresher().listeners.add(logoutCallback);
        setUserVisible(true);
        return (LinearLayout) view;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        // Stops logout events reaching this fragment once its views are gone.
        Account.getInstance().getRefresher().listeners.remove(logoutCallback);
    }
}
