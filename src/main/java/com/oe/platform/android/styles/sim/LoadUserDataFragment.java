/*
 * Shows a loading percentage while the network list syncs in the background, makes sure an active
 * global network exists, then opens SimMainFragment. The progress loop adds 1% per second and
 * stalls at 95% until accelerateProgress sets dataReady and cuts the tick to 10 ms. The pull
 * result either speeds up the loop directly or first creates a network, which is retried and can
 * end in a fatal dialog that closes the activity.
 */
package com.oe.platform.android.styles.sim;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.RippleImageView;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;

import java.util.List;

/**
 * 下载用户数据初始页
 * 
 */
public class LoadUserDataFragment extends BaseFragment {
	private static final String TAG = "br";

	private int progress = 0;
	private TextView progressText;
	
	private int retryCount = 0;
	private int progressDelay;//进度刷新间隔

	/**
	 * Lets the progress loop go past 95%; only accelerateProgress sets it.
	 */
	private boolean dataReady = false;//是否数据已经下载完毕

	Runnable progressRunnable = new Runnable() {
		private void openMainPage() {
			openPageFull(SimMainFragment.class, null, false, true);
		}

		@Override
		public void run() {
			// Example: before data arrives the count stops at 95; after it arrives each 10 ms tick
			// adds 1, so the last 5% take about 50 ms.
			if (progress < 95 //平滑前95%动画
					//或者数据到达，到达后加快进度加载完后动画
					|| (dataReady && (progress < 100))){
				if(progressText != null) {
					progressText.setText(getString(R.string.loading_user_data_) + (++progress) + "%");
				}
			}
			// Reposted on every tick, even while stalled at 95, so the loop keeps idling until it
			// is sped up.
			postRunnableDelayed(this, progressDelay);
			// The cancel below removes the repeat posted just above, so the main page is scheduled
			// only once.
			if (progress >= 100) {
				//加载完成后打开主界面
				cancelPostedTask(this);//消除runnable循环
				TaskScheduler.getInstance().postDelayed(this::openMainPage, 312L);
			}
		}
	};

	@Override
	protected LinearLayout createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.frag_sim_load_user_data, container, false);
		RippleImageView riv = (RippleImageView) result.findViewById(R.id.riv);
		progressText =  (TextView) result.findViewById(R.id.tv_progress);
		
		postRunnableDelayed(riv::startRipple, 100L);
		progressDelay = 1000;
		// At one tick per second, 95% is reached after about 95 seconds if no data arrives.
		postRunnableDelayed(progressRunnable, progressDelay);
		scheduleNetworkPull();
		return (LinearLayout) result;
	}

	
	@Override
	public boolean isFullscreen() {
		return true;
	}

	/**
	 * 拉取全局网络数据回调
	 */
	private void onPullNetworkResult(int code, String response, List networks) {
		// A failed pull still goes on to create a network.
		if (code == ProcCodes.SUCC) {
			GlobalNetwork current = AppSettings.findActiveNetwork();
			NetworkUiHelper.subscribeNetworks();
			if (current == null) {
				//创建一个
				createNetwork();
			} else {
				accelerateProgress();
			}
		} else {
			AppHelper.showToastWithDuration(getString(R.string.pull_failed) + ": " + code, 0);
			createNetwork();
		}
	}

	/**
	 * 创建 global network
	 */
	private void createNetwork() {
		String id = NetworkUiHelper.getNetworkDisplayName(getActivity());
		CoreData.getInstance().networkManager.createNetwork(id, this::onCreateNetworkResult);
	};

	/**
	 * 创建网络回调
	 */
	private void onCreateNetworkResult(int code, String response, GlobalNetwork network) {
		if (code == ProcCodes.SUCC) {
			//保存
			AppSettings.switchNetwork(network);
			NetworkUiHelper.subscribeNetwork(network);
			accelerateProgress();
		} else {
			AppHelper.showToastWithDuration(getString(R.string.create_network_failed) + ":" + response, 0);
			// retryCount is never reset, so three failed creations in total end in the fatal
			// dialog.
			if(++retryCount < 3) {
				createNetwork();
			} else {
				//多次失败后弹出错误对话框
				postRunnable(this::showFatalError);
			}
		}
	}

	private void scheduleNetworkPull() {
		postBackgroundTask(this::pullNetworkList);
	}

	private void pullNetworkList() {
		//拉取网络配置
		CoreData.getInstance().networkRegistry.syncAllParts(true, this::onPullNetworkResult);
	}

	/**
	 * 标记数据下载完毕：
	 * 不启动定时中断，启动定时任务加速刷新百分比
	 */
	private void accelerateProgress() {
		dataReady = true;
		// Cancels the pending slow tick before posting a fast one, so only one loop increments
		// progress.
		cancelPostedTask(progressRunnable);
		if(progress < 100) {
			//数据到达后加速显示到更快显示到100%：
			progressDelay = 10; 
			postRunnable(progressRunnable);
		}
	}
	
	//错误对话框，确认后关闭页面
	public void showFatalError() {
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.fatal_error)
		.setPositiveButton(R.string.confirm, this::finishOnFatalError).show();
	}

	private void finishOnFatalError(DialogInterface dialog, int which) {
		dialog.dismiss();
		getActivity().finish();
	}
	
}
