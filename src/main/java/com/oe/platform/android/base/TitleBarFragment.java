/*
 * Base for pages that get a title bar, a one-pixel divider and a content strip stacked above their
 * own views. onViewCreated asks the subclass for the bar through createTitleBar. It then builds a
 * vertical LinearLayout holding the bar, the divider and a content layout that starts hidden, and
 * inserts it at index 0 of the page's content view. Next it paints the bar and status bar from a
 * saved override or the shared theme color, and tints the bar's children white. When the network
 * loads, the content strip either stays hidden and empty or shows a Bluetooth status message whose
 * close button turns off auto-connect. The theme color and the custom-bar flag are static, so
 * every page shares them.
 */
package com.oe.platform.android.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.AboutFragment;
import com.oe.platform.android.styles.sim.CategoryPage;
import com.oe.platform.android.styles.sim.HelpFragment;
import com.oe.platform.android.styles.sim.LanguageFragment;
import com.oe.platform.android.styles.sim.ModuleSettingFragment;
import com.oe.platform.android.styles.sim.SettingsFragment;
import com.oe.platform.android.styles.sim.SimHomeStyle;
import com.oe.platform.android.styles.sim.SiteListFragment;
import com.oe.platform.android.styles.sim.ThemeColorFragment;
import com.oe.platform.android.styles.sim.UserInfoFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.CollapsibleContainer;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.network.GlobalNetwork;

import java.util.WeakHashMap;

public abstract class TitleBarFragment extends BaseFragment {

    private LinearLayout rootLayout2;
    /**
     * Strip below the divider that holds the Bluetooth message. Every method that touches it
     * returns early while it is null, which is the case before onViewCreated or when the content
     * view is not a LinearLayout.
     */
    private LinearLayout contentLayout;
    private View divider;
    private ViewGroup titleBar;


    /**
     * Set by setBackgroundColorOverride; when true, onViewCreated re-applies the saved override
     * instead of the shared theme color.
     */
    private boolean hasBackgroundOverride = false;
    private int backgroundOverrideColor = Color.WHITE;
    /**
     * onViewCreated uses this drawable only when the override color is white;
     * setBackgroundColorOverride clears it.
     */
    private Drawable backgroundOverride = null;

    /**
     * Shared by all instances: whether bars are painted with themeColor. It is loaded once by
     * initThemeIfNeeded and later changed by setThemeColor or setUseCustomBar.
     */
    private static boolean useCustomBar;
    /**
     * Cleared on the first initThemeIfNeeded call, so AppSettings is read at most once while the
     * class stays loaded.
     */
    private static boolean needsThemeInit = true;
    private static int themeColor = Color.WHITE;

    // Pages on which the Bluetooth status message is never shown
    private static WeakHashMap<Class<? extends BaseFragment>, Integer> noBleCheckClasses = new WeakHashMap<>();
    private static final String TAG2 = "c";

    static {
        // onNetworkLoaded matches keys by exact class, so a subclass of one of these pages can
        // still show the message.
        noBleCheckClasses.put(SiteListFragment.class, 0);
        noBleCheckClasses.put(SettingsFragment.class, 0);
        noBleCheckClasses.put(CategoryPage.class, 0);
        noBleCheckClasses.put(ThemeColorFragment.class, 0);
        noBleCheckClasses.put(ModuleSettingFragment.class, 0);
        noBleCheckClasses.put(SimHomeStyle.class, 0);

        noBleCheckClasses.put(LanguageFragment.class, 0);
        noBleCheckClasses.put(HelpFragment.class, 0);
        noBleCheckClasses.put(AboutFragment.class, 0);
        noBleCheckClasses.put(UserInfoFragment.class, 0);
    }

    private void updateDivider() {
        setDividerVisible(showDivider());
    }

    /**
     * Same as applyBackgroundColor but with a drawable; unlike it, this uses titleBar with no null
     * check, so call it only after the bar exists.
     */
    private void setBackgroundDrawable(Drawable bg) {
        final View statusBarView = getStatusBarView();
        if (statusBarView != null) {
            statusBarView.setBackground(bg);
        }

        titleBar.setBackground(bg);
        tintChildrenWhite(titleBar);
    }

    /**
     * Text is chosen in this order: WAN in use first, then adapter enabled (reconnecting), else
     * Bluetooth off. Example: no WAN and the adapter off give bluetooth_disable, and a tap then
     * opens the system Bluetooth settings.
     */
    private void addBluetoothMessage(GlobalNetwork network, boolean initialized, LinearLayout root) {
        // Inflated with attachToRoot false so that it is added explicitly further down.
        LinearLayout bleDisconnectedView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.message_bluetooth, root, false);
        ImageView imgIcon = (ImageView) bleDisconnectedView.findViewById(R.id.iv_icon);
        ImageView imgClose = (ImageView) bleDisconnectedView.findViewById(R.id.iv_close);

        TextView tvMessage = (TextView) bleDisconnectedView.findViewById(R.id.tv_message);

        TextView tvCheck = (TextView) bleDisconnectedView.findViewById(R.id.tv_check);

        imgIcon.setImageResource(R.drawable.ble_disconnected);
        tvMessage.setText(network.isUsingWan() ? R.string.using_wan_but_ble_better : (initialized ? R.string.bluetooth_reconnecting : R.string.bluetooth_disable));
        tvCheck.setText(R.string.check);
        tvCheck.setTextColor(resolveColor(R.color.red));
        tvCheck.setGravity(Gravity.CENTER_VERTICAL);

        bleDisconnectedView.setBackgroundColor(getResources().getColor(R.color.simplicityBackground));

        // This local shadows the static themeColor; the close icon takes the accent color, not the
        // title color.
        int themeColor = ThemeUtils.getAccentColor();

        imgClose.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.cha, themeColor));
        imgClose.setOnClickListener(this::onCloseClick);

        root.addView(bleDisconnectedView);
        // The listener goes on root, the whole content strip, so a tap anywhere on it acts;
        // initialized is captured when the message is built and is not re-read on tap.
        root.setOnClickListener(v -> {
            onBluetoothMessageClick(initialized, v);
        });
    }

    /**
     * An enabled adapter shows the disconnected dialog; a disabled one sends the user to the
     * system Bluetooth settings.
     */
    private void onBluetoothMessageClick(boolean bluetoothAdapterOpen, View v) {
        if (bluetoothAdapterOpen) {
            showBluetoothDisconnectedDialog();
        } else {
            // startActivity throws if no activity handles the settings intent; the error is
            // ignored and nothing opens.
            try {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Recursively whitens TextViews and the two tint image view types under view. A ViewGroup
     * itself is not tinted, only its descendants. A child that is skipped also has its whole
     * subtree skipped, while a non-Boolean tag still allows tinting.
     */
    private void tintChildrenWhite(View view) {

        if (!(view instanceof ViewGroup)) {
            tintWhite(view);
            return;
        }

        ViewGroup container = (ViewGroup) view;
        int childCount = container.getChildCount();
        if (childCount <= 0) return;

        View child;
        for (int i = 0; i < childCount; ++i) {
            child = container.getChildAt(i);
            final Object tag = child.getTag();
            // a child tagged false keeps its own colors
            if (tag == null || (!(tag instanceof Boolean)) || (Boolean) tag) {
                tintWhite(child);
                tintChildrenWhite(child);
            }
        }
    }

    /**
     * Only these three view types change; all other views, plain ImageViews included, keep their
     * colors.
     */
    private void tintWhite(View child) {
        if (child instanceof TintImageView) {
            ((TintImageView) child).setTintColor(Color.WHITE);
        } else if (child instanceof TImageView) {
            ((TImageView) child).setTintColor(Color.WHITE);
        } else if (child instanceof TextView) {
            ((TextView) child).setTextColor(Color.WHITE);
        }
    }

    /**
     * autoConnect is global, so afterwards every page's onNetworkLoaded takes the reload branch
     * and shows no message until the flag is set true again.
     */
    private void onCloseClick(View view) {
        AppConfig.autoConnect = false;
        reload(true);
    }

    /**
     * Paints the status bar and title bar the same color and whitens the bar's children again; the
     * bar is left alone while it is null.
     */
    private void applyBackgroundColor(int backgroundColor) {
        final View statusBarView = getStatusBarView();
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(backgroundColor);
        }

        if (titleBar != null) {
            titleBar.setBackgroundColor(backgroundColor);
            tintChildrenWhite(titleBar);
        }
    }

    /**
     * Hook: return false and the divider stays hidden whenever layoutContent runs.
     */
    protected boolean showDivider() {
        return true;
    }

    /**
     * Also makes contentLayout visible, and this is what brings the strip back after hideContent.
     */
    private void setDividerVisible(boolean visible) {
        if (contentLayout == null || divider == null) return;
        contentLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public static int getThemeColor() {
        return themeColor;
    }

    public static boolean isUseCustomBar() {
        return useCustomBar;
    }

    public ViewGroup getTitleBar() {
        return titleBar;
    }

    /**
     * Returns whether bars use the custom color. The first call copies the theme flag and title
     * color from AppSettings into the static fields. Later calls return the cached flag, which
     * setThemeColor or setUseCustomBar may have changed since.
     */
    protected boolean initThemeIfNeeded() {
        if (needsThemeInit) {
            needsThemeInit = false;

            useCustomBar = !AppSettings.isDefaultTheme();
            themeColor = AppSettings.getTitleColor();
        }

        return useCustomBar;
    }

    /**
     * Called on each onViewCreated; the returned bar is detached from any parent and placed at the
     * top of the header. A null return is logged.
     */
    protected abstract ViewGroup createTitleBar();


    /**
     * Hook run after the header is inserted and colored; it is skipped if building the header
     * threw or the content view is not a LinearLayout.
     */
    public void onContentCreated(View contentView, Bundle savedInstanceState) {

    }

    /**
     * Clears the strip and applies showDivider, which also makes the strip visible. It then lets
     * layoutListener fill the strip only when hideContent is true; with false the strip stays
     * visible and empty.
     */
    protected void layoutContent(CollapsibleContainer.LayoutListener layoutListener, boolean hideContent) {
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeAllViews();

        updateDivider();

        if (hideContent) {
            layoutListener.onLayout(contentLayout);
        }
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean force, boolean homeItemUpdated, boolean appOpenFirstPage) {
        super.onNetworkLoaded(network, force, homeItemUpdated, appOpenFirstPage);

        if (contentLayout == null) {
            return;
        }

        // Each of these conditions leaves the strip hidden and empty: a listed page, a fullscreen
        // page, a forced load, auto-connect turned off, or a subclass that disabled the check.
        if (noBleCheckClasses.containsKey(this.getClass()) || isFullscreen() || force || (!AppConfig.autoConnect) || !isNetworkCheckEnabled()) {
            reload(true);
        } else {
            reloadNetwork(network);
        }
    }


    /**
     * A null network leaves the strip as it was. A device without Bluetooth gets a null adapter
     * and is treated like one whose adapter is disabled.
     */
    protected void reloadNetwork(GlobalNetwork network) {
        if (network == null) return;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        final boolean initialized = (adapter != null) && adapter.isEnabled();
        layoutContent(layout -> addBluetoothMessage(network, initialized, layout), true);

    }

    /**
     * Paints now and records the color so that onViewCreated repeats it when the view is rebuilt;
     * any drawable override is dropped.
     */
    protected void setBackgroundColorOverride(int backgroundColor) {
        applyBackgroundColor(backgroundColor);

        hasBackgroundOverride = true;
        backgroundOverrideColor = backgroundColor;
        backgroundOverride = null;
    }

    /**
     * Does not call updateDivider, so with true the strip ends hidden and empty; with false only
     * its children are removed.
     */
    protected void reload(boolean hideContent) {
        if (contentLayout == null) {
            return;
        }

        if (hideContent) {
            hideContent();
        }

        contentLayout.removeAllViews();
    }

    /**
     * White means the default bar: useCustomBar becomes false and themeColor keeps its old value.
     * Example: setThemeColor(Color.RED) sets both, and a later setThemeColor(Color.WHITE) only
     * clears the flag. No bar that is already shown gets repainted here.
     */
    protected void setThemeColor(int color) {
        useCustomBar = color != Color.WHITE;
        if (useCustomBar) themeColor = color;
    }


    /**
     * An instance method that writes the static flag, so the change applies to every page.
     */
    public void setUseCustomBar(boolean use) {
        useCustomBar = use;
    }

    @Override
    public boolean isFullscreen() {
        // Fullscreen only when arguments exist and carry showTitle=false; missing arguments or a
        // missing key count as showing the title.
        return getArguments() != null && !getArguments().getBoolean("showTitle", true);
    }

    @Override
    public boolean hasNavBarPadding() {
        return !isFullscreen();
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        setUserVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view == null) {
            return;
        }
        // Any exception while building the header is printed and swallowed, so the page may show
        // without its bar.
        try {
            View simpleView = getContentView();
            // The header becomes a child of the content view, which must be a LinearLayout;
            // otherwise nothing is built and the layout fields stay null.
            if (!(simpleView instanceof LinearLayout)) {
                return;
            }

            titleBar = createTitleBar();
            if (titleBar == null) {
                new Throwable("title bar is null").printStackTrace();
            } else {
                titleBar.setVisibility(isFullscreen() ? View.GONE : View.VISIBLE);
            }


            rootLayout2 = new LinearLayout(getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout2.setLayoutParams(contentLayoutParams);
            rootLayout2.setOrientation(LinearLayout.VERTICAL);

            contentLayout = new LinearLayout(getContext());
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            divider = new View(getContext());
            LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            divider.setBackgroundColor(getResources().getColor(R.color.simplicityLineColor));
            divider.setLayoutParams(dividerLayoutParams);

            // A view that already has a parent cannot be added to another ViewGroup, so a bar left
            // over from an earlier layout is detached first.
            final ViewParent titleParent = titleBar.getParent();
            if (titleParent != null && titleParent instanceof ViewGroup) {
                ((ViewGroup) titleParent).removeView(titleBar);
            }

            rootLayout2.addView(titleBar, 0);
            rootLayout2.addView(divider, 1);
            rootLayout2.addView(contentLayout, 2);

            // The strip and divider start hidden; layoutContent shows them later.
            hideContent();

            // With no override, the theme color is applied only when the custom bar is on;
            // otherwise the bar keeps the colors it was created with.
            if (!hasBackgroundOverride) {
                if (initThemeIfNeeded()) {
                    applyBackgroundColor(themeColor);
                }
            } else {
                // White counts as no color here, so a white override falls through to the stored
                // drawable, and with no drawable nothing is painted.
                if (backgroundOverrideColor != Color.WHITE) {
                    applyBackgroundColor(backgroundOverrideColor);
                } else if (backgroundOverride != null) {
                    setBackgroundDrawable(backgroundOverride);
                }
            }

            LinearLayout ll = (LinearLayout) simpleView;
            // Index 0 puts the header above the page's own children.
            ll.addView(rootLayout2, 0);

            onContentCreated(view, savedInstanceState);

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }


    /**
     * Hook: return false to skip the Bluetooth message on this page.
     */
    public boolean isNetworkCheckEnabled() {
        return true;
    }

    public boolean hasCustomTheme() {
        return hasBackgroundOverride || useCustomBar;
    }

    /**
     * Leaves the children in place; reload and layoutContent remove them.
     */
    protected void hideContent() {
        if (contentLayout == null || divider == null) return;
        contentLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

}
