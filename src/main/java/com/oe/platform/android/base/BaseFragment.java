/*
 * Abstract base for the app's pages. It wraps each subclass's content view in a vertical root
 * layout with optional status-bar and navigation-bar spacer views, routes page navigation through
 * the hosting MainActivity, and posts main-thread work through wrappers that skip running once the
 * view is destroyed. Network loading follows one chain: onResume or a switch to visible calls
 * loadNetwork, NetworkUiHelper.checkState reports cache, remote and reload flags, and
 * applyFlagsAndRun stores them before posting onNetworkLoaded for subclasses. CoreData observers
 * keep the network field current, and the final lifecycle callbacks call overridable hooks inside
 * try blocks that log and toast failures.
 */
package com.oe.platform.android.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.image.ImageLoader;
import com.oe.platform.android.image.ImageLoaderHolder;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.CollapsibleContainer;
import com.peldebex.widget.dialog.DialogBuilder;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkStatus;
import com.ws.up.ui.config.UiHelper;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment {
    private static final String                       TAG             = "a";

    /// 状态栏和虚拟导航栏颜色View
    private   View  statusBarView;
    private   View  navBarView;

    /**
     * Maps each caller's Runnable to the wrapper actually handed to the Handler, so
     * cancelPostedTask can find and remove the wrapper. Weak keys let an entry disappear once
     * nothing else holds the caller's Runnable.
     */
    private WeakHashMap<Runnable,Runnable> pendingRunnables = new WeakHashMap<>();

    protected GlobalNetwork network;
    /**
     * Set by the first loadNetworkThen call with a non-null network; loadData uses it to defer its
     * work until a load has started.
     */
    private boolean networkLoaded = false;

    private LinearLayout        rootLayout;
    private LinearLayout        contentView;
    private CollapsibleContainer loadingView;

    /**
     * All posted tasks and delayed page openings go through this main-looper handler, and
     * onDestroyView empties its whole queue.
     */
    private Handler                   mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from onDestroyView until the next onCreateView or bindViews; while set, postRunnable
     * and postRunnableDelayed refuse new tasks and queued wrappers skip their task.
     */
    protected boolean viewDestroyed = false;

    protected Unbinder          unbinder        = null;

    /**
     * Gates networkCallback, so network-ready events only reload a page that has been marked
     * visible.
     */
    private boolean userVisible = false;

    /**
     * These three flags hold the values from the most recent checkState callback; reloadNetwork
     * passes them to onNetworkLoaded and loadData reads fromCache.
     */
    private boolean             fromCache       = false;
    private boolean             fromRemote      = false;

    // 重载刷新标记
    private     boolean fromReload  = false;

    /**
     * Registered in onResume and removed in onPause. It reloads only when the page is visible and
     * the ready network equals the one getGlobalNetwork returns now.
     */
    private NetworkDispatcher.NoOpDetectListener networkCallback = new NetworkDispatcher.NoOpDetectListener() {
        @Override
        public void onNetworkReady(GlobalNetwork network) {
            if (userVisible && network != null && network.equals(getGlobalNetwork())) {
                loadNetwork(network);
            }
        }
    };

    /**
     * Registered from onCreate to onDestroy, so the network field follows a gateway replacement
     * even while paused; later sendCommand and loadNetwork calls then use the new network.
     */
    private NetworkDispatcher.NoOpListener networkChangeCallback = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onGatewayReplaced(GlobalNetwork oldNetwork, GlobalNetwork newNetwork) {
            super.onGatewayReplaced(oldNetwork, newNetwork);
            network = newNetwork;
        }
    };

    /**
     * Bluetooth-disconnected dialog, built on first use and reused on later calls.
     */
    private AlertDialog dialog = null;

    /**
     * Recurses depth-first: each BaseFragment child forwards the code to its own children. The
     * base does nothing else with the code, so subclasses override this to act and call super to
     * keep propagating.
     */
    public void dispatchChildEvent(int eventCode) {
        List<Fragment> children = getChildFragmentManager().getFragments();
        if(children.isEmpty()){
            return;
        }
        for (Fragment fragment : children) {
            if(fragment instanceof BaseFragment){
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.dispatchChildEvent(eventCode);
            }
        }
    }

    /**
     * Only a real change acts. Becoming visible schedules refreshNetwork 150 ms later through
     * postRunnableDelayed, so the refresh is dropped if the view is destroyed first.
     */
    public void setUserVisible(boolean visible){
        if(visible == userVisible){
            return;
        }
        userVisible = visible;
        if(userVisible){
            postRunnableDelayed(this::refreshNetwork, 150);
        }
    }

    public void popBack() {
        FragmentManager manager = getFragmentManager();
        // Popping after the state is saved makes the support FragmentManager throw
        // IllegalStateException, so the call is skipped instead.
        if(manager == null || manager.isStateSaved()){
            return;
        }
        manager.popBackStack();
    }

    /**
     * Thread ids are compared to decide: on the main thread the task runs at once, otherwise it is
     * posted. Unlike postRunnable it is not checked against viewDestroyed, though the queue clear
     * in onDestroyView still drops it if it has not run yet.
     */
    public void runOnMainThread(Runnable runnable) {
        if(Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();
        }else{
            mainHandler.post(runnable);
        }
    }

    /**
     * The container passed in is the RelativeLayout wrapper, and onCreateView adds the returned
     * layout to it itself. Implementations must therefore return a view without a parent, or
     * addView throws.
     */
    protected abstract LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public boolean isNestedChild() {
        Fragment parent = getParentFragment();
        return parent instanceof BaseFragment && ((BaseFragment) parent).isNestedChild();
    }

    protected int resolveColor(int id){
        return getResources().getColor(id);
    }

    protected void loadImageRes(ImageView imageView,int id){
        loadImage(imageView,null,false,id);
    }

    /**
     * Walks getParentFragment up to the root; the identity check stops a fragment that reports
     * itself as its parent. Page openings use the result as the current page.
     */
    public Fragment findTopParentFragment(Fragment fragment) {
        Fragment parentFragment = fragment.getParentFragment();
        if(parentFragment != null && parentFragment != fragment){
            return findTopParentFragment(parentFragment);
        }else{
            return fragment;
        }
    }

    /**
     * Targets the back stack entry named by the class's simple name, so it only finds pages whose
     * entries were added under that name.
     */
    public void popBackStackTo(Class<? extends BaseFragment> klass) {
        FragmentManager manager = getFragmentManager();
        if(manager == null){
            return;
        }
        // 1：连同目标页一起出栈
        manager.popBackStack(klass.getSimpleName(), 1);
    }

    /**
     * Opens with animation, without replacing the current page, and with history kept.
     */
    public void openPageKeepBack(Class<? extends BaseFragment> klass, Bundle args) {
        openPageOpt(klass, args,true);
    }

    public void openPage(Class<? extends BaseFragment> klass) {
        openPageKeepBack(klass,null);
    }

    public void openPageDelayed(Class<? extends BaseFragment> klass, long delayMillis) {
        // Posted straight to mainHandler rather than through postRunnableDelayed, so it is not
        // refused after the view is destroyed, though onDestroyView's queue clear cancels it if it
        // is still pending.
        mainHandler.postDelayed(() -> openPageKeepBack(klass, null), delayMillis);
    }

    public void openPageWithArgs(Class<? extends BaseFragment> klass, Bundle args) {
        // The cast requires MainActivity as host; any other host type throws ClassCastException.
        // Unlike tryOpenPage, this goes through replaceFragment with this fragment rather than the
        // topmost parent.
        MainActivity activity = (MainActivity) getActivity();
        if(activity == null){
            onNoActivity();
            return;
        }
        activity.replaceFragment(this, klass,args);
    }

    public void openPageWithArgsDelayed(Class<? extends BaseFragment> klass, Bundle args, long delayMillis) {
        mainHandler.postDelayed(() -> openPageKeepBack(klass,args), delayMillis);
    }

    public void openPageOpt(Class<? extends BaseFragment> klassType, Bundle args, boolean keepHistory) {
        tryOpenPage(klassType,args,true,false, keepHistory);
    }

    public void openPageFull(Class<? extends BaseFragment> klassType, Bundle args, boolean animate, boolean replaceCurrentFragment) {
        tryOpenPage(klassType,args,animate,replaceCurrentFragment,true);
    }

    public void openPageWithIds(Class<? extends BaseFragment> klassType, Bundle args, int[] sharedViewIds){
        tryOpenPageWithIds(klassType,args,true,false,true,sharedViewIds);
    }

    public boolean tryOpenPage(Class<? extends BaseFragment> klassType, Bundle args, boolean animate, boolean replaceCurrentFragment, boolean keepHistory) {
        return tryOpenPageWithIds(klassType,args,animate,replaceCurrentFragment,keepHistory,null);
    }

    /**
     * Returns false after calling onNoActivity when detached. Otherwise it passes the topmost
     * parent, cast to BaseFragment, as the current page and returns whatever showFragmentAnimated
     * reports. sharedViewIds is null for plain openings.
     */
    public boolean tryOpenPageWithIds(Class<? extends BaseFragment> klassType, Bundle args, boolean animate, boolean replaceCurrentFragment, boolean keepHistory,int[] sharedViewIds) {
        MainActivity activity = (MainActivity) getActivity();
        if(activity == null){
            onNoActivity();
            return false;
        }
        Fragment currentFragment = findTopParentFragment(this);
        return activity.showFragmentAnimated((BaseFragment) currentFragment, klassType, args, animate, replaceCurrentFragment, keepHistory, sharedViewIds);
    }

    public void postRunnable(Runnable runnable) {
        if(viewDestroyed){
            return;
        }
        // The wrapper checks viewDestroyed again when it runs, because the view can be destroyed
        // between posting and running.
        Runnable mainRunnable = () -> runPostedTask(runnable);
        // Keyed by the caller's Runnable, so posting the same Runnable twice overwrites the entry
        // and leaves only the latest wrapper cancellable.
        pendingRunnables.put(runnable,mainRunnable);
        mainHandler.post(mainRunnable);
    }

    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        if(viewDestroyed){
            return;
        }
        // Same scheme as postRunnable, with the delay applied by the Handler.
        Runnable mainRunnable = () -> runDelayedTask(runnable);
        pendingRunnables.put(runnable,mainRunnable);
        mainHandler.postDelayed(mainRunnable, delayMillis);
    }

    /**
     * Flags are stored before the runnable runs, so a deferred call such as loadData sees the
     * fresh values. onNetworkLoaded is then posted rather than called, so it runs on the main
     * thread after the current pass and is skipped if the view is gone.
     */
    private void applyFlagsAndRun(Runnable runnable, GlobalNetwork network, boolean fromCache, boolean fromRemote, boolean fromReload) {
        this.fromCache = fromCache;
        this.fromRemote = fromRemote;
        this.fromReload = fromReload;
        if(runnable != null){
            runnable.run();
        }
        postRunnable(() -> reloadNetwork(network));
    }

    private void reloadNetwork(GlobalNetwork network) {
        onNetworkLoaded(network, fromCache, fromRemote, fromReload);
    }

    /**
     * Empty default; subclasses override to build their UI from the loaded network.
     */
    protected void onNetworkLoaded(GlobalNetwork network, boolean fromCache, boolean fromRemote, boolean fromReload) {

    }

    protected void loadNetwork(GlobalNetwork network) {
        loadNetworkThen(network, null);
    }

    protected void loadNetworkThen(GlobalNetwork network, Runnable runnable) {
        // A null network returns without setting networkLoaded and drops the runnable, so a
        // loadData waiting on it does nothing until a later call.
        if(network == null){
            return;
        }
        networkLoaded = true;
        NetworkUiHelper.checkState(network,(fromCache, fromRemote, fromReload) -> applyFlagsAndRun(runnable, network, fromCache, fromRemote, fromReload));
    }

    /**
     * Example: loadData(true) on a fresh page starts a load with itself as the follow-up. If
     * checkState then reports fromCache true, the rerun sees networkLoaded true and returns at the
     * reload-and-cache check. With fromCache false it goes on to the Bluetooth check.
     */
    public void loadData(boolean reload){
        if(!networkLoaded){
            loadNetworkThen(network, () -> loadData(reload));
            return;
        }
        if(reload && fromCache){
            return;
        }
        // Location permission is only checked once Bluetooth is reported enabled; cancelling ends
        // the chain.
        BluetoothLocationHelper.checkBluetoothEnabled(new BluetoothLocationHelper.BleCallback() {
            @Override
            public void onEnabled() {
                BluetoothLocationHelper.checkLocationPermission(null);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    public void showToast(int messageId) {
        AppHelper.showShortToastRes(messageId);
    }

    public void showMessage(String message) {
        AppHelper.showToast(message);
    }

    /**
     * Without an attached activity no dialog is shown. The positive button opens this app's
     * details screen in system settings, and the negative one only dismisses.
     */
    public void showErrorDialog(String message) {
        Context context = getActivity();
        if(context == null){
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                    openAppSettings(context, dialog1, which);
                })
                .setNegativeButton(android.R.string.no, (dialog1, which) -> {
                    dismissDialogOnClick(dialog1, which);
                })
                .show();
    }

    public void onEnterHook() {

    }

    public void onLeaveHook() {

    }

    public void onReadyHook() {

    }

    /**
     * Back pressed while this page is current; true when the page handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Both failures toast and return without sending. Only a network whose isAdmin is true has the
     * command submitted to its dispatcher.
     */
    public void sendCommand(NetTrans command) {
        if(network == null){
            AppHelper.showToast(getString(R.string.unknown_error) + ":1011" ,false);
            return;
        }
        if(!network.isAdmin()){
            AppHelper.showToastRes(R.string.admin_permission_req,false);
            return;
        }
        network.dispatcher.submit(command);
    }

    public void setActivityLoading(boolean loading) {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity) activity).setStatusBarDark(loading);
        }
    }

    public boolean fromCache() {
        return fromCache;
    }

    public boolean fromRemote() {
        return fromRemote;
    }

    protected void loadImageResCached(ImageView imageView,int id,boolean cache) {
        loadImage(imageView,null,cache,id);
    }

    /**
     * Stateful drawables such as selectors are set straight from the resource id and skip the
     * image loader. If resolving the resource throws, the error is swallowed and the loader is
     * used.
     */
    protected void loadImage(final ImageView imageView, Drawable placeholder, boolean cache, int defaultRes) {
        try {
            Resources resources = getResources();
            Drawable drawable = resources.getDrawable(defaultRes);
            if(drawable.isStateful()){
                imageView.setImageResource(defaultRes);
                return;
            }
        } catch (Throwable e) {
        }
        ImageLoader imageLoader = ImageLoaderHolder.getInstance();
        imageLoader.loadImage(this,imageView,placeholder,cache,defaultRes,null);
    }

    protected void loadImageWithPlaceholder(final ImageView view, Drawable placeholder, boolean cache, String imageUrl, int placeholderResId) {
        ImageLoader imageLoader = ImageLoaderHolder.getInstance();
        imageLoader.loadImage(this,view,placeholder,cache,imageUrl,new ImageLoader.ImageLoadCallback() {
            @Override
            public void onError() {
                // The fallback resource is applied through postRunnable, so it lands on the main
                // thread and is skipped after the view is destroyed.
                postRunnable(() -> setImageResource(view, placeholderResId));
            }
        });
    }

    protected void loadImageUrl(ImageView view, String url) {
        ImageLoader imageLoader = ImageLoaderHolder.getInstance();
        imageLoader.loadImage(this,view,null,url,null);
    }

    protected void loadImageUrlWithRes(ImageView view, String url,int res) {
        loadImageWithPlaceholder(view,null,true,url,res);
    }

    public void loadTarget(final UniId uniId, final ImageView imageView, boolean isGroup) {
        // Deferred through postRunnable, so the icon is set on a later main-thread pass and never
        // after the view is destroyed.
        postRunnable(() -> loadTargetImage(uniId, imageView, isGroup));
    }

    public void loadImageByKeyDeferred(final NetworkModels.DeviceInfo deviceInfo, final ImageView imageView) {
        postRunnable(() -> loadImageByKey(deviceInfo, imageView));
    }

    private static void setImageResource(final ImageView view, int placeholderResId) {
        view.setImageResource(placeholderResId);
    }

    private static void loadTargetImage(UniId uniId, ImageView imageView, boolean isGroup) {
        // The icon type passed on is the ordinal of TYPE_GROUP or TYPE_DEVICE, chosen by isGroup.
        AppConfig.imageCache.setIconByType(uniId,imageView, (isGroup ? Target.Type.TYPE_GROUP : Target.Type.TYPE_DEVICE).ordinal());
    }

    private static void loadImageByKey(NetworkModels.DeviceInfo deviceInfo, final ImageView imageView) {
        AppConfig.imageCache.setDeviceIcon(deviceInfo, imageView);
    }

    protected LinearLayout getRootLayout() {
        return rootLayout;
    }

    protected LinearLayout getContentView() {
        return contentView;
    }

    /**
     * The fragment's view; throws when it has none (the support library's Fragment lacks this).
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreData.getInstance().networkEventObservers.add(networkChangeCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        FragmentActivity activity = getActivity();
        if(activity == null){
            return null;
        }
        AppConfig.setLanguage(AppConfig.getLanguage(),activity);
        try {
            network = getGlobalNetwork();
            rootLayout = new LinearLayout(activity);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            contentView = createContentView(inflater, relativeLayout, savedInstanceState);
            relativeLayout.addView(contentView);
            rootLayout.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            String klass = getClass().getSimpleName();
            // With no network, a page whose class name contains none of these substrings returns
            // before spacers are added. For example, "DeviceListFragment" gets no status-bar
            // spacer, while "SettingFragment" does because it contains "Setting".
            if(network == null && !klass.contains("Splash") && !klass.contains("Login") && !klass.contains("Register") &&
                    !klass.contains("About") && !klass.contains("Load") && !klass.contains("Browser") &&
                    !klass.contains("Main") && !klass.contains("More") && !klass.contains("Setting") &&
                    !klass.contains("Language") && !klass.contains("Module") && !klass.contains("Style") &&
                    !klass.contains("ThemeColor") && !klass.contains("Help")) {
                return rootLayout;
            }
            try {
                // The status spacer is sized from the stored status-bar height and goes at index
                // 0, above the content.
                if(!isFullscreen()){
                    statusBarView = new View(activity);
                    int statusBarHeight = AppSettings.getStatusBarHeight();
                    LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    statusBarView.setLayoutParams(statusLayoutParams);
                    int statusColor = ThemeUtils.getStatusBarColor();
                    statusBarView.setBackgroundColor(statusColor);
                    // 设置位于contentView之上，首行
                    rootLayout.addView(statusBarView,0);
                }
                // The navigation spacer is added only on API levels 19 and 20, when the device has
                // a navigation bar and the page asks for padding. It is appended last, so it sits
                // below the content.
                if(hasNavBarPadding() && AppHelper.hasNavigationBar(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    navBarView = new View(activity);
                    int navHeight = AppSettings.getNavigationBarHeight();
                    LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navHeight);
                    navBarView.setLayoutParams(navLayoutParams);
                    int navColor = ThemeUtils.getNavigationBarColor();
                    navBarView.setBackgroundColor(navColor);
                    rootLayout.addView(navBarView,rootLayout.getChildCount());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return rootLayout;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            AppHelper.showToast(getString(R.string.internal_error) + ":1005",false);
            // An empty View is returned so the host still receives a view after a failure; the
            // partly built rootLayout is discarded.
            return new View(activity);
        }
    }

    public boolean isFullscreen() {
        // Activity是否全屏
        return false;
    }

    public boolean hasNavBarPadding() {
        // 是否添加底部导航栏占位View
        return true;
    }

    /**
     * Also clears viewDestroyed. Callers must store the returned Unbinder in the unbinder field
     * for onDestroyView to unbind it.
     */
    protected Unbinder bindViews(Fragment target, View target2) {
        Unbinder unbinder = ButterKnife.bind(target, target2);
        viewDestroyed = false;
        return unbinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoreData.getInstance().networkEventObservers.remove(networkChangeCallback);
    }

    @Override
    public void onDestroyView() {
        // The flag is set first so wrappers already running skip their tasks. The handler clear
        // that follows drops every pending task, including delayed page openings and refreshes;
        // pendingRunnables entries are left in place.
        viewDestroyed = true;
        if(loadingView != null){
            loadingView.release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        contentView = null;
        rootLayout = null;
        try {
            // Runs while the ButterKnife bindings are still in place, since unbind comes after it.
            onDestroyViewHook();

            if(unbinder != null){
                unbinder.unbind();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            AppHelper.showToast(getString(R.string.internal_error) + ":1008",false);
        }
        super.onDestroyView();
    }

    protected void onNoActivity() {

    }

    public void onDestroyViewHook() {

    }

    @Override
    public final void onPause() {
        super.onPause();
        CoreData.getInstance().networkObservers.remove(networkCallback);
        try {
            onPauseHook();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            AppHelper.showToast(getString(R.string.internal_error) + ":1007",false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CoreData.getInstance().networkObservers.add(networkCallback);
        // 设置可见状态为true
        setUserVisible(true);
        loadNetwork(network);
        try {
            // Pages opened with the "inViewPager" argument set to true are not registered as the
            // activity's current fragment.
            if(getArguments() == null || !getArguments().getBoolean("inViewPager",false)){
                registerWithActivity(this);
            }
            onResumeHook();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            AppHelper.showToast(getString(R.string.internal_error) + ":1006",false);
        }
    }

    private void registerWithActivity(BaseFragment fragment) {
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null){
            activity.setCurrentFragment(fragment);
        }
    }

    public void onPauseHook() {

    }

    public void onResumeHook() {

    }

    /**
     * Asks each ancestor in turn and returns false at the root unless a subclass overrides this to
     * handle the result.
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment parentFragment = getParentFragment();
        // 传递给父Fragment
        return parentFragment instanceof BaseFragment && ((BaseFragment) parentFragment).dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true after toasting and popping the page when the object is null, so callers can
     * stop at once.
     */
    public boolean handleNullError(Object object) {
        if(object == null){
            Resources res = getResources();
            AppHelper.showToastWithDuration(res.getString(R.string.internal_error) + ":1001",Toast.LENGTH_SHORT);
            popBack();
            return true;
        }
        return false;
    }

    /**
     * Removes the mapping and cancels the posted wrapper; a task that has already run or was never
     * posted is ignored.
     */
    protected void cancelPostedTask(Runnable task) {
        if(pendingRunnables == null){
            return;
        }
        Runnable wrapper = pendingRunnables.remove(task);
        if(wrapper != null){
            mainHandler.removeCallbacks(wrapper);
        }
    }

    /**
     * The mapping is removed whether or not the task ran, so a finished task cannot be cancelled
     * later.
     */
    private void runDelayedTask(Runnable task) {
        if(!viewDestroyed) {
            task.run();
        }
        if(pendingRunnables != null){
            pendingRunnables.remove(task);
        }
    }

    private void runPostedTask(Runnable task) {
        if(!viewDestroyed) {
            task.run();
        }
        pendingRunnables.remove(task);
    }

    protected void animateScale(View view, float scaleFactor) {
        UiHelper.PressAnimations.animate(view, new UiHelper.PressAnimations.AnimParams()
                .withScale(scaleFactor))
                .start();
    }

    protected void animatePress(View view) {
        animateScale(view,1.02f);
    }

    private void refreshNetwork() {
        loadNetwork(network);
    }

    /**
     * Runs on TaskScheduler with no viewDestroyed check, so any view work inside should go back
     * through postRunnable.
     */
    protected void postBackgroundTask(Runnable task) {
        TaskScheduler.getInstance().post(task);
    }

    protected void postBackgroundDelayed(Runnable task, long delayMillis) {
        TaskScheduler.getInstance().postDelayed(task, delayMillis);
    }

    public GlobalNetwork getGlobalNetwork() {
        return NetworkUiHelper.getNetwork();
    }

    public boolean isActivityActive() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity && ((BaseActivity) activity).getStatusBarDark();
    }

    protected void showBluetoothDisconnectedDialog() {
        Context context = getContext();
        if(context == null){
            return;
        }
        // Built once and reused. The show listener is set again on each call, so the buttons are
        // bound on every show.
        if(dialog == null){
            dialog = new AlertDialog.Builder(context)
                    .setView(R.layout.dialog_bluetooth_disconnected).create();
        }
        dialog.setOnShowListener(this::bindDialogActions);
        dialog.show();
    }

    public AlertDialog getDialog(){
        return dialog;
    }

    protected void showGatewayDialog(){
        // Without connectivity, a padded message dialog opens whose button callback can open
        // airplane-mode settings. Otherwise a new gateway-disconnected dialog is built on each
        // call.
        if(!BluetoothLocationHelper.isNetworkAvailable(getContext())) {
            DialogBuilder builder = new DialogBuilder(getContext());
            int padding = AppHelper.dpToPx(16.0F);
            builder.getContentView().setPadding(padding,padding,padding,padding);

            builder.setMsg(R.string.internet_not_reachable).setButtonListener(this::openAirplaneSettings)
                    .show();
        }else {
            final AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setView(R.layout.dialog_gateway_disconnected).create();
            dialog.setOnShowListener(dialogInterface -> bindConnectionDialog(dialog,dialogInterface));
            dialog.show();
        }
    }

    private void bindDialogActions(DialogInterface dialog) {
        // Views are read from the cached dialog field rather than the parameter, which refers to
        // the same dialog here.
        Window window = this.dialog.getWindow();
        if(window == null){
            return;
        }
        BaseFragment self = this;
        TextView toOpen = (TextView) window.findViewById(R.id.to_open);
        TextView toOpenAgain = (TextView) window.findViewById(R.id.to_reopen);
        TextView openLocation = (TextView) window.findViewById(R.id.to_open_location);
        TextView tvCopy = (TextView) window.findViewById(R.id.tv_copy);
        Drawable background = tvCopy.getBackground();
        // mutate gives this view its own drawable state, so tinting it does not change other views
        // that share the same resource.
        Drawable newBackground = background.mutate();
        DrawableCompat.setTint(newBackground, ThemeUtils.getThemeColor());
        tvCopy.setBackground(newBackground);
        tvCopy.setOnClickListener(v -> {
            dismissDialogOnView(dialog, v);
        });
        toOpen.setOnClickListener(v -> {
            self.openBluetoothSettings(v);
        });
        // Both the open and reopen entries lead to Bluetooth settings.
        toOpenAgain.setOnClickListener(v -> {
            self.openBluetoothSettings(v);
        });
        openLocation.setOnClickListener(v -> {
            self.openLocationSettings(v);
        });
    }

    private void openBluetoothSettings(View view) {
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }

    private void openLocationSettings(View view) {
        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(viewIntent);
    }

    private static void dismissDialogOnClick(DialogInterface dialog,int which){
        dialog.dismiss();
    }

    private static void dismissDialogOnView(DialogInterface dialog, View view) {
        dialog.dismiss();
    }

    private static void openAppSettings(Context context,DialogInterface dialog,int which) {
        dialog.dismiss();
        // The package URI is fixed to this string rather than taken from the context.
        Uri uri = Uri.parse("package:com.oe.platform.android.main");
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        context.startActivity(intent);
    }

    private void bindConnectionDialog(final AlertDialog dialog, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        final View tvCopy = window.findViewById(R.id.tvCopy);
        GlobalNetwork network = this.network;
        View tvNotice = window.findViewById(R.id.tvNotice);
        TextView tvConnection = (TextView) window.findViewById(R.id.tvConnection);
        // Example: phone-to-server UNREACHABLE with code 503 shows the notice; UNREACHABLE with
        // 404 turns the connection text red; any other reachability changes neither.
        NetworkStatus status = network.getStatus();
        if(status.getPhoneToServerStatus() == NetworkStatus.Reachability.UNREACHABLE){
            if(status.phoneToServerStatusCode >= 500 && status.phoneToServerStatusCode < 600){
                tvNotice.setVisibility(View.VISIBLE);
            }else{
                tvConnection.setTextColor(AppHelper.getColor(R.color.red));
            }
        }
        tvCopy.setBackground(AppHelper.getTintedDrawable(R.drawable.round_rect_orange, ThemeUtils.getThemeColor()));
        tvCopy.setOnClickListener(v -> {
            dismissDialogOnView(dialogInterface, v);
        });
    }

    private void openAirplaneSettings(DialogInterface dialogInterface,int i) {
        dialogInterface.dismiss();
        // Settings open only for button value 1, and a failure to start that screen is swallowed
        // after the dialog has already closed.
        if(i == 1) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(intent);
            } catch (Exception ignored) {}
        }
    }

}
