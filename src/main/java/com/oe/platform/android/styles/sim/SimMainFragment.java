/*
 * Main screen with up to five bottom tabs over a ViewPager, a title bar showing Bluetooth and
 * Wi-Fi state, and a pop-up add menu. createContentView binds the views and starts loadModules as
 * a background task. loadModules builds moduleKeys with the home key first and, past five entries,
 * a "more" key at position 4, then posts setupPager through initContent. moduleKeys is the shared
 * state: pages, tab labels, icons and service switching all index into it, and selectTab restyles
 * the tabs and hides the title bar on the home tab. Scan results in dispatchActivityResult go
 * either to the share-join helper or, once a camera token is applied to the SDK, to the webcam
 * search page.
 */
package com.oe.platform.android.styles.sim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.App;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.entity.ModuleInfo;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.input.SimplePageChangeListener;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.webcam.WebcamSearchFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ShareJoinDialog;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.ReplacePagerAdapter;
import com.videogo.openapi.EZOpenSDK;
import com.ws.api.Account;
import com.ws.b.auth.AccessToken;
import com.ws.b.auth.CameraTokenStore;
import com.ws.utils.async.CallbackExtra;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

/**
 * Sim卡模式
 */
public class SimMainFragment extends TitleBarFragment implements ServiceInfoListener {
	private static final String TAG = "bt";
	
	private ViewPager viewPager;
	
	private RelativeLayout titleBar;
	private TImageView[] tabIcons;
	private TextView[] tabLabels;
	private LinearLayout[] tabContainers;
	private TintImageView bleStateIcon;
	private TintImageView wifiStateIcon;
	private TextView bleStateText;
	private TextView titleText;
	private TintImageView addButton;
	private PopupWindow addMenu;
	/**
	 * Tab order: index 0 is the home key, positions 0 to 4 are pages, and keys from index 5 on are
	 * only handed to the "more" page.
	 */
	private List<String> moduleKeys = new ArrayList<>();
	private ReplacePagerAdapter pagerAdapter;
	//处理分享加入的二维码结果
	private ShareJoinDialog activityHelper;
	/**
	 * Starts at -1 so the first selection never matches the current one.
	 */
	private int selectedIndex = -1;

	/**
	 * Confirm action of the share-join helper: opens the network list page.
	 */
	private void updateDivider() {
		//打开网络列表页面
		openPage(SimNetlistFragment.class);
	}

	private void onTabClick(int index, View which) {
		selectTab(index, false);
	}
	
	private void selectTab(int index, boolean force) {
		// setCurrentItem below fires onPageSelected, which calls back here with the same index.
		// Because selectedIndex is stored first, that nested call returns at once. force lets
		// setupPager restyle even when the index is unchanged.
		if(selectedIndex == index && !force) {
			return;
		}
		selectedIndex = index;
		
		if(index > moduleKeys.size()) {
			return;
		}
		
		int newColor;
		int baseColor;
		
		// Resets every other visible tab to the default colour and normal icon; getCount caps this
		// at five tabs.
		for(int i = 0; i < pagerAdapter.getCount(); ++i) {
			if(i != index) {
				baseColor = getResources().getColor(R.color.simIconDefaultColor);
				tabLabels[i].setTextColor(baseColor);
				tabIcons[i].setImageResource(ModuleInfo.infos.get(moduleKeys.get(i)).normal);
				tabIcons[i].setTintColor(baseColor);
			}
		}
		//切换网络和首页部分刷新
		if(index == 0) {
			hideContent();
		} else {
			// Off the home tab, the network is reloaded only when not connected and auto-connect
			// is on.
			if (!AppConfig.connected
					&& AppConfig.autoConnect) {//由标题栏发起的拉取
				reloadNetwork(network);
			}
		}
			
		newColor = ThemeUtils.getThemeColor();
		tabLabels[index].setTextColor(newColor);
		tabIcons[index].setTintColor(newColor);
		tabIcons[index].setImageResource(ModuleInfo.infos.get(moduleKeys.get(index)).pressed);

		viewPager.setCurrentItem(index, false);
		
		//更新标题文字
		titleText.setText(ModuleInfo.infos.get(moduleKeys.get(index)).text);
		//首页隐藏标题栏隐藏蓝牙wifi状态
		titleBar.setVisibility(index == 0 ? View.GONE : View.VISIBLE);

		// The title bar and the status bar view are both hidden on the home tab and shown on the
		// others.
		View view = getStatusBarView();
		if(view != null) {
			view.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		}
	}

	private void setupPager(LayoutInflater inflater) {
		//初始化viewPager
		if(pagerAdapter == null) {
			// Built once and reused; its methods read moduleKeys live.
			pagerAdapter = new ReplacePagerAdapter(getChildFragmentManager()) {
			    @Override
			    public BaseFragment getItem(int position) {
			    	BaseFragment result = null;
			    	String moduleKey = moduleKeys.get(position);
			    	Class clazz = ModuleInfo.infos.get(moduleKey).clazz;
					try {
						// A module with no page class falls back to SimAddFragment, as does any
						// class that cannot be instantiated (see the catch below).
						if(clazz == null) { //模块未配置页面时使用默认页面
							clazz = SimAddFragment.class;
						}
						result = (BaseFragment) clazz.newInstance();
						Bundle arguments = new Bundle();
						arguments.putBoolean("fromMain", true);
						// Example: keys [home, a, b, c, more, d, e] give five pages, and the more
						// page gets [d, e], the keys from index 5 on.
						if("more".equals(moduleKey)) {
							ArrayList<String> otherModules = new ArrayList<>();
							for (int i = 5; i < moduleKeys.size(); ++i) {
								otherModules.add(moduleKeys.get(i));
							}
							arguments.putStringArrayList("modules", otherModules);
						} else {
							arguments.putBoolean("showTitle", false);//隐藏自定义标题栏
							if ("store".equals(moduleKey)) {
								arguments.putString("mode", moduleKey);
							}
						}
						result.setArguments(arguments);
					} catch (Exception e) {
						e.printStackTrace();
						result = new SimAddFragment();
						Bundle arguments = new Bundle();
						arguments.putBoolean("showTitle", false);//隐藏自定义标题栏
						result.setArguments(arguments);
					}
					return result;
			    }
			    @Override
			    public int getCount() {
			    	// Caps pages at five: for example, seven keys give five pages.
			    	if(moduleKeys.size() <= 5){ //主界面显示首页+最多4个模块
			    		return moduleKeys.size();
			    	}
			        return 5;
			    }
				
				@Override
				public long getItemId(int position) {
					// The id follows the module key, not the position.
					return moduleKeys.get(position).hashCode();
				}
			};
		}
		viewPager.setAdapter(pagerAdapter);
		
		//模块不足5个时隐藏多余的底标签
		if(pagerAdapter.getCount() < 5) {
			// The layout has five fixed tab containers; those past the page count are hidden.
			for(int j = pagerAdapter.getCount(); j < tabContainers.length; ++j) {
				tabContainers[j].setVisibility(View.GONE);
			}
		}
			
		//为底标签设置文字，同时设置监听器
		for(int j = 0; j < pagerAdapter.getCount(); ++j) {
			tabLabels[j].setText(ModuleInfo.infos.get(moduleKeys.get(j)).text);
			// Copied to a local so each listener captures its own index.
			int index = j;
			tabContainers[j].setOnClickListener(v -> onTabClick(index, v));
		}

		viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position, false);
			}
		});
		// Forced so the starting tab is styled even if selectedIndex already matches.
		selectTab(viewPager.getCurrentItem(), true);

		//添加按钮
		addButton.setOnClickListener(v -> showAddMenu(inflater, v));
		//各个状态事件处理
		bleStateIcon.setOnClickListener(v -> onBleStateClick(v));
		wifiStateIcon.setOnClickListener(v -> onWifiStateClick(v));
	}

	private void showAddMenu(LayoutInflater inflater, View anchor) {
		// Built on first use, then reused on every later tap.
		if (addMenu == null) {
			addMenu = new PopupWindow(getContext());
			
			View layout = inflater.inflate(R.layout.menu_sim_add, null, false);
			LinearLayout addDevice = (LinearLayout) layout.findViewById(R.id.ll_add_device);
			LinearLayout addGroup = (LinearLayout) layout.findViewById(R.id.ll_add_group);
			LinearLayout scan = (LinearLayout) layout.findViewById(R.id.ll_scan);
			LinearLayout addRoom = (LinearLayout) layout.findViewById(R.id.ll_add_room);
			LinearLayout addScene = (LinearLayout) layout.findViewById(R.id.ll_add_scene);
			LinearLayout help = (LinearLayout) layout.findViewById(R.id.ll_help);

			LinearLayout sync = (LinearLayout) layout.findViewById(R.id.ll_sync);
			LinearLayout share = (LinearLayout) layout.findViewById(R.id.ll_share);

			sync.setOnClickListener(this::onSyncClick);
			share.setOnClickListener(this::onShareClick);
			addDevice.setOnClickListener(this::onAddDeviceClick);
			addGroup.setOnClickListener(this::onAddGroupClick);
			scan.setOnClickListener(this::onScanClick);
			addRoom.setOnClickListener(this::onAddRoomClick);
			addScene.setOnClickListener(this::onAddSceneClick);
			help.setOnClickListener(this::onRetryClick);

			addMenu.setContentView(layout);
			addMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			addMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			addMenu.setFocusable(true);
			// Colour 0 is fully transparent, so only the inflated layout draws.
			addMenu.setBackgroundDrawable(new ColorDrawable(0));
			addMenu.setAnimationStyle(R.style.SimplePop);
		}
		addMenu.showAsDropDown(anchor);
	}

	//获取摄像头Token回调
	private static void onAccessTokenResult(EZOpenSDK sdk, Runnable task, int code, AccessToken token, CallbackExtra extra) {
		// Applies the token and runs the pending task only on success; a failure just shows the
		// message and code, and the task is dropped.
		if(code == ProcMessages.Codes.SUCCESS) {
			sdk.setAccessToken(token.accessToken);
			task.run();
		} else {
			AppHelper.showToast(ProcMessages.getMessage(code) + ":" + code);
		}
	}

	/**
	 * Callback of the create-group dialog. On success the transaction is cast to AddGroupTrans,
	 * and the new group's edit page is opened with its id and name.
	 */
	private void onDeviceAddResult(NetTrans trans, int code, String response) {
		String message = "";

		if(code == TransDispatcher.TRANS_SUCCESS) {
			message = getString(R.string.operate_success);
		} else if(code == TransDispatcher.TRANS_TIMEOUT) {
			message = getString(R.string.timeout);
		} else {
			message = getString(R.string.unknown_error) + ": " + code;
		}
		AppHelper.showToast(message, false);

		if(code == TransDispatcher.TRANS_SUCCESS) {
			Bundle arguments = new Bundle();
			NetworkModels.GroupItem groupItem = ((NetTrans.AddGroupTrans)trans).group;
			arguments.putString("uniId", groupItem.groupId.toString());
			arguments.putString("name", groupItem.name);
			openPageKeepBack(SimEditGroupFragment.class, arguments);
		}
	}

	/**
	 * Callback of the create-scene dialog. A null record does nothing; otherwise the record is
	 * stored as pending data and the style page opened with its id.
	 */
	private void onNetworkSelected(NetworkModels.BatchRecord scene) {
		if(scene == null) {
			return;
		}
		
		Bundle arguments = new Bundle();
		arguments.putString("uniId", scene.sceneId.toString());

		AppConfig.setPendingData(scene);
		//默认进入模式
		openPageKeepBack(SimStyleFragment.class, arguments);
	}

	/**
	 * Runs as a background task and posts initContent only once moduleKeys is complete.
	 */
	private void loadModules(LayoutInflater inflater) {
		//拉取后台配置
		moduleKeys.addAll(AppSettings.getModuleList());
		//首页+最多显示4个模块
		moduleKeys.remove("recent");
		// Each remove drops only the first occurrence of that key; the home key is then put back
		// at index 0.
		moduleKeys.remove("home");
		String defaultHome;
		if (AppSettings.enabled) {//pad用homeForPad
			defaultHome = "homeForPad";
		} else {
			defaultHome = "home";
		}
		moduleKeys.add(0, defaultHome);
		//超过上限替换为默认配置
		if (moduleKeys.size() > ResourceIds.Defaults.retryCount) {
			// Over this limit the whole list is replaced by the default modules.
			moduleKeys = AppSettings.getDefaultModules();
		}
		// Example: [home, a, b, c, d, e] has six keys, so "more" goes in at 4, giving [home, a, b,
		// c, more, d, e].
		if(moduleKeys.size() > 5) {
			moduleKeys.add(4, "more");
		}
		postRunnable(() -> initContent(inflater));
	}

	private void onWifiStateClick(View view) {
		AppHelper.pulseView(view);
		// Sets a 3000 ms timeout on the network manager's timer before checking the connection.
		CoreData.getInstance().networkManager.timer.setTimeout(3000L);
		// When already reached remotely, it reports that and checks reachability; otherwise it
		// offers the gateway dialog.
		if(fromRemote()) {
			showToast(R.string.gateway_already_connected);
			AppHelper.checkReachability(this);
		} else {
			showGatewayDialog();
		}
	}

	private void initContent(LayoutInflater inflater) {
		setupPager(inflater);
	}

	private void onBleStateClick(View view) {
		AppHelper.pulseView(view);
		CoreData.getInstance().networkManager.timer.setTimeout(3000L);
		// Same pattern as the Wi-Fi icon, but for the cached Bluetooth connection and its device
		// list.
		if(fromCache()) {
			showToast(R.string.bluetooth_already_connected);
			AppHelper.showBluetoothDevices(this);
		} else {
			showBluetoothDisconnectedDialog();
		}
	}

	private void onSyncClick(View anchor) {
		addMenu.dismiss();
		//同步网络
		AppHelper.showShortToastRes(R.string.synchronizing_network);
		NetworkUiHelper.checkNetwork(network, SimMainFragment::setDividerVisible);
	}
	//布尔值用来弹框的文字
	private static void setDividerVisible(boolean success) {
		// Only shows a toast chosen by the sync result.
		AppHelper.showShortToastRes(success ? R.string.operate_success : R.string.operate_failed);
	}

	private void onShareClick(View anchor) {
		addMenu.dismiss();

		NetworkUiHelper.refreshAll();
	}

	private void onAddDeviceClick(View anchor) {
		addMenu.dismiss();
		// 打开添加设备的界面
		AppHelper.showAddGuideDialog(this);
	}
	@Override
	protected ViewGroup createTitleBar() {
        // Returns the bar found in createContentView; it is null until that method has run.
        titleBar.setTag(true);
		return titleBar;
	}
	@Override
	protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout result = (LinearLayout) inflater.inflate(R.layout.frag_sim_main, container, false);

		LinearLayout tabContainer0 = (LinearLayout) result.findViewById(R.id.ll0);
		LinearLayout tabContainer1 = (LinearLayout) result.findViewById(R.id.ll1);
		LinearLayout tabContainer2 = (LinearLayout) result.findViewById(R.id.ll2);
		LinearLayout tabContainer3 = (LinearLayout) result.findViewById(R.id.ll3);
		LinearLayout tabContainer4 = (LinearLayout) result.findViewById(R.id.ll4);
		tabContainers = new LinearLayout[]{tabContainer0, tabContainer1, tabContainer2,
				tabContainer3, tabContainer4};
		tabIcons = new TImageView[]{(TImageView)tabContainer0.findViewById(R.id.iv0),
				(TImageView)tabContainer1.findViewById(R.id.iv1),
				(TImageView)tabContainer2.findViewById(R.id.iv2),
				(TImageView)tabContainer3.findViewById(R.id.iv3),
				(TImageView)tabContainer4.findViewById(R.id.iv4)};
		tabLabels = new TextView[]{(TextView)tabContainer0.findViewById(R.id.tv0),
				(TextView)tabContainer1.findViewById(R.id.tv1),
				(TextView)tabContainer2.findViewById(R.id.tv2),
				(TextView)tabContainer3.findViewById(R.id.tv3),
				(TextView)tabContainer4.findViewById(R.id.tv4)};
		
		//标题栏蓝牙wifi
		titleBar = (RelativeLayout) result.findViewById(R.id.rl_title);
		bleStateIcon = (TintImageView) titleBar.findViewById(R.id.iv_ble_state);
		wifiStateIcon = (TintImageView) titleBar.findViewById(R.id.iv_wifi_state);
		bleStateText = (TextView) titleBar.findViewById(R.id.tv_ble_state);
		//标题栏标题
		titleText = (TextView) titleBar.findViewById(R.id.tv_title);
		addButton = (TintImageView) titleBar.findViewById(R.id.iv_add);
		//分页
		viewPager = (ViewPager) result.findViewById(R.id.vp_main);
		// Cleared because loadModules appends with addAll, so a recreated view would otherwise
		// repeat the keys.
		moduleKeys.clear();
		activityHelper = new ShareJoinDialog(getActivity(), null);
		activityHelper.setOnConfirmAction(this::updateDivider);
		activityHelper.setRegistered(true);

		//加载模块配置
		postBackgroundTask(() -> loadModules(inflater));

		return result;
	}
	
	@Override
	public void onContentCreated(View contentView, Bundle savedInstanceState) {
		super.onContentCreated(contentView, savedInstanceState);
		// While the pager is on page 0, the title and status bars start hidden, matching
		// selectTab.
		int index = viewPager.getCurrentItem(); 
		View view = titleBar;
		view.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		view = getStatusBarView();
		if(view != null) {
			view.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		}
	}

	//切换到对应模块界面
	@Override
	public void onServiceInfo(ServiceInfo serviceInfo) {
		String moduleKey = serviceInfo.getModuleKey();
		// Keys in the first five positions switch tabs. Others, including those behind the more
		// page, open the service's own class. Example: a key at index 6 opens a page.
		int moduleIndex = moduleKeys.indexOf(moduleKey);
		if(moduleIndex != -1 && moduleIndex < 5){
			viewPager.setCurrentItem(moduleIndex);
		} else {
			//跳转到功能模块主界面
			Class clazz = serviceInfo.getClazz();
			openPage(clazz);
		}
	}
	//接收到蓝牙，wifi状态改变
	@Override
	protected void onNetworkLoaded(GlobalNetwork nw,
			boolean isBleConnected, boolean isNetworkReady,
			boolean connectedToGlobalWifi) {
		// Can be called before the view exists; nothing is updated then.
		if(viewPager == null){
			return;
		}
		// The base handling runs only off the home tab.
		if(viewPager.getCurrentItem() != 0) {
			super.onNetworkLoaded(nw, isBleConnected, isNetworkReady, connectedToGlobalWifi);
		}

		if(bleStateIcon == null){
			return;
		}
		bleStateIcon.setTint(false);
		wifiStateIcon.setTint(false);
		// White icon variants are used when the custom bar is on.
		if(isUseCustomBar()) {
			bleStateIcon.setImageResource(isBleConnected ? R.drawable.ble_connected_white : R.drawable.ble_disconnected_white);
			wifiStateIcon.setImageResource(isNetworkReady ? R.drawable.wifi_connected_white : R.drawable.wifi_disconnected_white);
		} else {
			bleStateIcon.setImageResource(isBleConnected ? R.drawable.ble_connected : R.drawable.ble_disconnected);
			wifiStateIcon.setImageResource(isNetworkReady ? R.drawable.wifi_connected : R.drawable.wifi_disconnected);
		}
		// The Bluetooth text is shown only while disconnected.
		bleStateText.setVisibility(isBleConnected ? View.GONE : View.VISIBLE);
	}

    /**
     * Cancelled results, non-OK results and null data are consumed with a toast before the request
     * code is examined, whatever that code is.
     */
    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    	// 接收二维码扫描结果
		if(resultCode == Activity.RESULT_CANCELED) {
			AppHelper.showToastRes(R.string.user_cancel_operation, true);
			return true;
		}
		if(resultCode != Activity.RESULT_OK || data == null) {
			AppHelper.showToastRes(R.string.invalid_qr, true);
			return true;
		}

		// Only these two request codes are handled here, and share URLs go to the share-join
		// helper only for the second; other codes go to the superclass.
		if(requestCode == 12345 || requestCode == 49374) {
			String qrData = data.getStringExtra("qrcode_result");
			
			if(TextUtils.isEmpty(qrData)) {
				AppHelper.showToastRes(R.string.invalid_qr, true);
				return true;
			} else if(requestCode == 49374 && NetworkUiHelper.isShareUrl(qrData)) {
				//交给分享加入处理
				activityHelper.onActivityResult(requestCode, resultCode, data);
				return true;
			} else if(!BluetoothLocationHelper.isNetworkAvailable(AppHelper.getContext())) {
				AppHelper.showToastRes(R.string.check_internet, true);
				return true;
			}
			
			// 设备扫摄像头码
			Runnable qrScanTask = () -> onQrResult(qrData);
			
			// 获取Token
			Account account = Account.getInstance();
			// Falls back to the current global network; without one no token can be looked up.
			if(network == null) {
				network = getGlobalNetwork();
			}
			if(network == null) {
				AppHelper.showToastRes(R.string.current_network_null_tip, true);
				return true;
			}
			// Camera tokens are stored per network id.
			CameraTokenStore tokenStore = CameraTokenStore.loadByNetworkId(network.getNetworkId().toString());
			AccessToken token = tokenStore.getToken();
            EZOpenSDK sdk = App.getOpenSdk();
			
			// A valid token is applied and the scan handled at once. Otherwise it is refreshed
			// with the account token, and the scan runs from the callback only on success.
			if(token.isValid()) {
				sdk.setAccessToken(token.accessToken);
				qrScanTask.run();
				return true;
			} else {
				tokenStore.refreshToken(account.getAccessToken(),
						(code, newToken, extra) -> onAccessTokenResult(sdk, qrScanTask, code, newToken, extra));
				return true;
			}
		} 

		return super.dispatchActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Hands the raw scan text to the webcam search page, flagged as coming from a QR scan.
	 */
	private void onQrResult(String qrData) {
		Bundle arguments = new Bundle();
		arguments.putString("result", qrData);
		arguments.putBoolean("fromQr", true);
		openPageKeepBack(WebcamSearchFragment.class, arguments);
	}

	private void onScanClick(View anchor) {
		addMenu.dismiss();
		//打开扫码页面
		NetworkUiHelper.openCamera(this, SimAccountFragment.class);
	}

	private void onAddGroupClick(View anchor) {
		addMenu.dismiss();
		NetworkUiHelper.showCreateGroupDialog(
				getActivity(), this::onDeviceAddResult);
	}

	private void onAddRoomClick(View anchor) {
		//添加房间
		addMenu.dismiss();
		NetworkUiHelper.showCreateRoomDialog(network, null);
	}

	private void onAddSceneClick(View anchor) {
		addMenu.dismiss();
		NetworkUiHelper.showCreateSceneDialog(network, this::onNetworkSelected);
	}

	/**
	 * Bound to the help item: opens CategoryPage with a url argument.
	 */
	private void onRetryClick(View anchor) {
		addMenu.dismiss();
		Bundle arguments = new Bundle();
		arguments.putString("url", "https://help.example/sim-guide");
		openPageKeepBack(CategoryPage.class, arguments);
	}
	
	@Override
	public boolean isNestedChild() {
		// An open add menu is dismissed and the call reports true; otherwise the base answer
		// applies.
		if(addMenu != null && addMenu.isShowing()){
			addMenu.dismiss();
			return true;
		} else {
			return super.isNestedChild();
		}
	}

	@Override
	public void onResumeHook() {
		setUserVisible(true);
	}

	@Override
	public void onDestroyViewHook() {
		super.onDestroyViewHook();
		// Pairs with setRegistered(true) in createContentView, so the share-join helper stops
		// receiving results once the view is gone.
		activityHelper.setRegistered(false);
	}
}
