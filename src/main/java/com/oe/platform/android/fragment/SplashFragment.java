/*
 * Splash page that stays up until startup is ready, then opens a login or main page chosen by
 * theme. CoreData state changes, the resume hook, the image load, a 4 second timer and the
 * permission or music load all lead into checkReady, which records a diagnostic snapshot each
 * time. The jump is taken once, guarded by an atomic flag, and only after loaded is set and the
 * state reaches 2. If a logged-in user has no active network, one is created first and its
 * callback opens the main page instead. A background thread shows an uploadable error report if
 * the page is still waiting after 10 seconds.
 */
package com.oe.platform.android.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oe.platform.android.AppBootstrap;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.styles.blue.BlueLogin;
import com.oe.platform.android.styles.blue.BlueMain;
import com.oe.platform.android.styles.green.GreenLogin;
import com.oe.platform.android.styles.green.GreenMain;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimMainFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.DayRangeUtil;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.NetworkUtil;
import com.peldebex.widget.dialog.DialogBuilder;
import com.dalvetec.utils.DeviceInfo;
import com.dalvetec.utils.HexUtil;
import com.ws.utils.http.HttpResponse;
import com.ws.utils.upload.FileUploader;
import com.ws.api.Account;
import com.ws.up.base.services.BugReportWriter;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 启动页面
 */
public class SplashFragment extends BaseFragment {

	private static final String TAG = "i";
	/** 防止并发跳转 */
	private AtomicBoolean jumped = new AtomicBoolean(false);
	/** 记录启动时间，用于限制最小停留时间 */
	private long splashStartTime;
	/** 是否已经完成启动前的必要加载操作 */
	private boolean loaded = false;
	/** 登录用户的信息与网络是否已刷新过 */
	private boolean accountRefreshed = false;
	/** 是否正在创建网络，创建完成后由 onNetworkCreated 打开主页 */
	private boolean creatingNetwork = false;

	/**
	 * Bound to the main looper in the constructor; report text and dialogs are posted through it.
	 */
	private Handler uiHandler;
	/**
	 * Set only once errorThread's looper is ready, so it can still be null when checkReady first
	 * runs.
	 */
	private Handler workHandler;
	/**
	 * One snapshot per checkReady call that passed the state check; all of them go into the stay
	 * report.
	 */
	private ArrayList<String> callStacks = new ArrayList<>();

	/**
	 * Registered in onCreate and removed in onDestroy; notifyStateChanged and onResumeHook also
	 * call it directly with the current state.
	 */
	private CoreData.StateListener stateListener = (data, state, progress) -> onStateChanged(data, state, progress);

	public SplashFragment() {
		uiHandler = new Handler(Looper.getMainLooper());
	}

	/** 错误检测定时器，如果启动页停留超过10秒，则显示错误提示信息，并可上传错误报告 */
	private HandlerThread errorThread = new HandlerThread("ErrorHandler") {

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			workHandler = new Handler(this.getLooper());
			// The report fires 10 seconds after the thread starts, unless checkReady clears this
			// handler's queue first.
			workHandler.postDelayed(() -> sendStayReport(), 10 * 1000);
		}

		private void sendStayReport() {
			Context context = getContext();
			// The fragment may already be detached when the timer fires.
			if (context == null) return;

			StringBuilder b = new StringBuilder();
			b.append("Splash stay too long exception: \n");
			b.append("Splash start at: ").append(splashStartTime);
			b.append(", now it is: ").append(System.currentTimeMillis()).append("\n");
			b.append("CoreData state: ").append(CoreData.getInstance().getState());
			b.append(", sdkInit: ").append(AppBootstrap.initialized).append("\n");
			b.append("loaded: ").append(loaded).append(", jumped: ").append(jumped.get()).append("\n\n");

			String account = Account.getInstance().toJson();
			if (account != null) {
				// The account JSON is written as hex of its bytes.
				b.append("a:").append(HexUtil.toHex(account.getBytes())).append("\n\n");
			}

			HashMap<String, String> info = new HashMap<>();
			DeviceInfo.fillDeviceInfo(info, context);
			b.append("Terminal info:").append(info).append("\n\n");

			b.append("Call stacks:\n");
			for (String cs : callStacks) b.append(cs).append("\n");

			File reportFile = BugReportWriter.getReportFile();
			// CoreData's stored bug report is appended only if the file exists and its text is
			// non-empty.
			if (reportFile.exists()) {
				String report = DayRangeUtil.CommonUtils.readText(reportFile);
				if (!TextUtils.isEmpty(report)) b.append("CoreData error reports: ").append(report).append("\n\n");
			}

			b.append("Thread trace:\n");
			// The builder is passed in and the returned text is what gets shown and uploaded; the
			// dialog is posted back to the main thread.
			String traceInfo = DayRangeUtil.CommonUtils.dumpThreadTraces(context, b);
			uiHandler.post(() -> showErrorDialog(traceInfo));
		}

		/** 显示启动错误提示信息字符串对话框 */
		private void showErrorDialog(String traceInfo) {
			FragmentActivity act = getActivity();
			if (act == null) return;

			ProgressDialog pd = new ProgressDialog(act);
			pd.setMessage(AppHelper.getString2(R.string.uploading));

			DialogBuilder db = new DialogBuilder(act);
			db.setTitle(R.string.error_occur).setMsg(R.string.app_launch_error).setCancelable(true);
			// The same listener handles every button, and onUploadConfirm tells them apart by
			// index.
			db.setButtonListener((d, w) -> onUploadConfirm(act, pd, traceInfo, db, d, w)).show();
		}

		/** 用户确认上传 */
		private void onUploadConfirm(FragmentActivity act, ProgressDialog pd, String traceInfo, DialogBuilder db,
									 DialogInterface d, int which) {

			// Only button index 1 starts an upload; any other button just closes the dialog.
			if (which != 1) {
				d.dismiss();
				return;
			}
			// Without a network the dialog stays open, so the user can try again.
			if (!NetworkUtil.isNetworkAvailable(act)) {
				AppHelper.showToastRes(R.string.network_not_available, true);
				return;
			}

			d.dismiss();
			pd.show();
			FileUploader fu = new FileUploader();
			try {
				fu.upload(traceInfo, response -> onUploadResponse(pd, db, response));

			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		/** 上传完成 */
		private void onUploadResponse(ProgressDialog pd, DialogBuilder db, HttpResponse response) {
			// The upload callback may run off the main thread, so the UI work is posted; the same
			// builder is reused to show the thank-you message.
			uiHandler.post(() -> {
				pd.dismiss();
				db.setTitle(R.string.thank_you).setMsg(R.string.uploaded).setCancelable(false);
				db.setButtonListener((d, which) -> dismissDialog(d, which)).show();
			});
		}

		/** 关闭对话框 */
		private void dismissDialog(DialogInterface d, int which) {
			d.dismiss();
		}
	};

	@Override
	public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.activity_splash, container, false);
		FragmentActivity act = getActivity();
		if (act != null) {
			act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Reset here so a recreated view can jump again; the start time feeds the 2 second minimum
		// stay.
		jumped.set(false);
		splashStartTime = System.currentTimeMillis();

		ImageView v = (ImageView) ll.findViewById(R.id.iv_splash);

		AppSettings.getAccountName();
		showSplashImage(v);
		// Re-checks after 4 seconds in case no state change arrives.
		postRunnableDelayed(() -> notifyStateChanged(), 4000L);

		return ll;
    }

	@Override
	public boolean isFullscreen() {
		return true;
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();

		// Re-evaluates readiness with the current state every time the page resumes.
		stateListener.StateChanged(CoreData.getInstance(), CoreData.getInstance().getState(), -1);
	}

	@Override
	public void onDestroyViewHook() {
		exitFullscreen();

		// Stops the error thread together with the view, so no report appears for a page that is
		// gone.
		errorThread.quitSafely();
		super.onDestroyViewHook();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting the thread runs onLooperPrepared, which arms the 10 second report.
		errorThread.start();
		CoreData.getInstance().stateListeners.add(stateListener);
		// The permission check and settings reads run as a background task.
		postBackgroundTask(() -> checkPermissions());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CoreData.getInstance().stateListeners.remove(stateListener);
	}

	private void onStateChanged(CoreData data, int newState, int lastState) {
		// Defers checkReady through postRunnable instead of running it inside the listener call.
		postRunnable(() -> checkReady(newState));
	}

	/** 显示启动图 */
	private void showSplashImage(ImageView v) {
		// AppSettings.enabled selects the pad splash image over the regular one.
		loadImageResCached(v, AppSettings.enabled ? R.drawable.splash_pad : R.drawable.splash_image, false);
		notifyStateChanged();
    }

	/** 加载完成后，标记为已加载并检查状态 */
	private void onPermissionResult(List list) {
		// Reached only after the music load completes, which is the case where the read permission
		// is granted.
		loaded = true;
		notifyStateChanged();
	}

	private void notifyStateChanged() {
		stateListener.StateChanged(CoreData.getInstance(), CoreData.getInstance().getState(), -1);
	}

	private void checkReady(int state) {
		// States below 2 return before any snapshot is taken; a later state change or notify runs
		// the check again.
		if (state < 2) return;

		StringBuilder b = new StringBuilder();
		b.append("Call stack: \n");
		b.append("Splash start at: ").append(splashStartTime);
		b.append(", now it is: ").append(System.currentTimeMillis()).append("\n");
		b.append("CoreData state: ").append(CoreData.getInstance().getState());
		b.append(", sdkInit: ").append(AppBootstrap.initialized).append("\n");
		b.append("loaded: ").append(loaded).append(", jumped: ").append(jumped.get()).append("\n");

		Account account = Account.getInstance();
		Throwable error = null;
		try {
			// When logged in, the account store, network subscription and recent data are
			// refreshed once before leaving the splash page.
			if (account.isLoggedIn() && !accountRefreshed) {
				// The flag is set before the calls, so an exception does not repeat the refresh;
				// the exception is captured into the snapshot.
				accountRefreshed = true;
				String accountName = account.userName;
				account.getRefresher().fetchUserInfo(account.getUserId(), null);
				AppConfig.lastUpdateTime = System.currentTimeMillis();

				GlobalNetwork network = AppSettings.findActiveNetwork();
				NetworkUiHelper.subscribeNetworks();
				if (network == null) {
					// creatingNetwork suppresses the normal delayed jump below, leaving
					// onNetworkCreated to open the page.
					creatingNetwork = true;
					initNetwork();
				} else {
					RecentManager.load();
				}
			}
		} catch (Throwable t) {
			error = t;
		}

		// With no error, a fresh Throwable records the current call stack for the snapshot.
		if (error == null) error = new Throwable();
		DayRangeUtil.CommonUtils.formatThrowable(error, b);
		callStacks.add(b.toString());

		// compareAndSet lets only the first qualifying call go on; every later call only adds a
		// snapshot.
		if (loaded && jumped.compareAndSet(false, true)) {
			if (workHandler != null) {
				// Clears the pending stay report so the error dialog never appears once the page
				// is ready.
				workHandler.removeCallbacksAndMessages(null);
				errorThread.quitSafely();
			}
			// 保证启动页至少停留2秒
            long stayMillis = System.currentTimeMillis() - splashStartTime;
            // Example: after 700 ms on screen, the jump waits 2000 − 700 = 1300 ms.
            if (!creatingNetwork) postRunnableDelayed(() -> jumpToNextPage(account), 2000L - stayMillis);
        }
    }

	private void jumpToNextPage(Account account) {
		Class classz;
		// isLogin is true when the user is not logged in, which selects the login page of each
		// theme.
		boolean isLogin = !account.isLoggedIn();
		// Theme 0 and any unknown value both use the Sim pages.
		switch (AppSettings.getThemeType()) {
			case 0:
				classz = isLogin ? SimAccountFragment.class : SimMainFragment.class;
				break;
			case 1:
				classz = isLogin ? GreenLogin.class : GreenMain.class;
				break;
			case 2:
				classz = isLogin ? BlueLogin.class : BlueMain.class;
				break;
			default:
				classz = isLogin ? SimAccountFragment.class : SimMainFragment.class;
				break;
		}
		tryOpenPage(classz, null, false, false, false);
	}

	protected void exitFullscreen() {
		FragmentActivity act = getActivity();
		if (act == null) return;

		WindowManager.LayoutParams params = act.getWindow().getAttributes();
		// Removes the fullscreen flag and FLAG_LAYOUT_NO_LIMITS, returning the window to normal
		// layout when the page leaves.
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act.getWindow().setAttributes(params);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/** 创建网络 */
	private void initNetwork() {
		FragmentActivity act = getActivity();
		if (act == null) return;

		CoreData cd = CoreData.getInstance();
		// The callback captures act so a failure can finish the activity.
		cd.networkManager.createNetwork(NetworkUiHelper.getNetworkDisplayName(act),
				(result, msg, network) -> onNetworkCreated(act, result, msg, network));
	}

	/** 网络创建完成 */
	private void onNetworkCreated(FragmentActivity act, int result, String msg, GlobalNetwork network) {
		if (result == ProcCodes.SUCC) {
			AppSettings.switchNetwork(network);
			NetworkUiHelper.subscribeNetwork(network);
			// Success always opens SimMainFragment, whatever the theme setting.
			postRunnable(()->jumpToMain());
		} else {
			AppHelper.showToastNow(getString(R.string.create_network_failed) + ":" + msg, Toast.LENGTH_SHORT);
			// A failure shows the message and closes the whole activity.
			act.finish();
		}
	}

	/** 检测必须的权限 */
	private void checkPermissions() {
		// Both calls are made for their effect; their results are discarded.
		AppSettings.getCommonBlocks();
		AppSettings.getModuleList();

		FragmentActivity act = getActivity();
		// 0 is PackageManager.PERMISSION_GRANTED; without an activity or the permission, loaded is
		// set at once, otherwise it waits for the music load callback.
		if (act == null || android.support.v4.content.ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
			loaded = true;
			notifyStateChanged();
		} else MusicController.loadMusic(items -> onPermissionResult(items));
	}

	private void jumpToMain() {
		openPageFull(SimMainFragment.class, null, false, false);
	}
}
