/*
 * Lets the user choose which tags, groups and devices of a network are shared through the pending
 * join request held by MainActivity. createContentView binds the rule stored in the request under
 * "network.user.permission.op". The network's lists are then read on a background task and handed
 * to the main thread to build a three-page ViewPager. Each page is a RecyclerView whose checkboxes
 * add or remove targets in the request's permissions, and the tab row shows per-kind counts from
 * the rule. When the view is destroyed, the rule is stored back and the activity retries the
 * request.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.JoinRequest;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.dalvetec.utils.BitUtils.MutableRef;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetSyncTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.List;

public class SimPickPermFragment extends TitleBarFragment {
	private final static String TAG = "cb";
	
	private LinearLayout titleLayout;
	private TintImageView backButton;
	private TextView netText;
	private RelativeLayout roomLayout;
	private TextView roomCount;
	private View roomIndicator;
	private RelativeLayout groupLayout;
	private TextView groupCount;
	private View groupIndicator;
	private RelativeLayout deviceLayout;
	private TextView deviceCount;
	private View deviceIndicator;
	private ViewPager contentPager;
	private PermPagerAdapter pagerAdapter;

	/**
	 * createContentView replaces this with the rule taken from the request; its tags, groups and
	 * devices collections drive both the checkbox states and the tab counts.
	 */
	private NetSyncTrans.ShareOps.PermRule permSets = new NetSyncTrans.ShareOps.PermRule();
	private NetSyncTrans.ShareOps.Permissions permCache = new NetSyncTrans.ShareOps.Permissions();
	private JoinRequest request;
	
	/**
	 * Writes each collection's size in parentheses into its tab label, so three selected devices
	 * show "(3)". It is called on view creation and after every checkbox toggle.
	 */
	private void updateDivider() {
		roomCount.setText("(" + permSets.tags.size() + ")");
		groupCount.setText("(" + permSets.groups.size() + ")");
		deviceCount.setText("(" + permSets.devices.size() + ")");
	}
	
	/**
	 * Attaches the adapter and links tabs and pages both ways, so pagerAdapter and the views from
	 * createContentView must already be set. The two arrays keep tab i, indicator i and page i
	 * aligned (0 tags, 1 groups, 2 devices), and selectTab relies on that when it maps the clicked
	 * view to an index.
	 */
	private void setupPager() {
		contentPager.setAdapter(pagerAdapter);
	
		final RelativeLayout[] tabs = new RelativeLayout[] {
				roomLayout, groupLayout, deviceLayout
		};	
		
		final View[] tabIndicators = new View[] {
				roomIndicator, groupIndicator, deviceIndicator
		};
		
		for (View v: tabIndicators) {
			v.setBackgroundColor(ThemeUtils.getThemeColor());
		}
		
		// One listener serves all three tabs; selectTab finds the clicked tab by identity.
		View.OnClickListener tabClickHandler = v-> selectTab(tabIndicators, tabs, v);
		
		for (RelativeLayout l: tabs) {
			l.setOnClickListener(tabClickHandler);
		}
		
		contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// keeps the tab row in step with the shown page
			@Override public void onPageSelected(int position) {
				tabs[position].callOnClick();
            }
        });
	}
	
	/**
	 * Runs on the background task posted from createContentView. The three lists are fetched off
	 * the main thread, and only the adapter and pager setup is posted back, because views may be
	 * touched only there.
	 */
	private void loadData() {
		List<NetworkModels.ConditionRecord> tags = request.network.getTags();
		List<NetworkModels.GroupItem> groups = request.network.getGroups();
		List<NetworkModels.DeviceInfo> devices = request.network.getAllDevices();

		
		runOnMainThread(() -> initAdapter(tags, groups, devices));
	}
	
	private void initAdapter(List<NetworkModels.ConditionRecord> tags, 
			List<NetworkModels.GroupItem> groups, List<NetworkModels.DeviceInfo> devices) {
		pagerAdapter = new PermPagerAdapter(tags, groups, devices);
		setupPager();
	}
	
	/**
	 * Shows the clicked tab's indicator, hides the others, then moves the pager. The
	 * setCurrentItem guard stops a loop with onPageSelected: swiping to page 2 clicks
	 * deviceLayout, idx becomes 2, the pager is already on 2, so nothing more fires. A view that
	 * matches no tab leaves idx at 0 and hides every indicator.
	 */
	private void selectTab(View[] tabIndicators, RelativeLayout[] tabs, View v) {
        int idx = 0;

		for (int i = 0; i < tabIndicators.length; i++) {
			if (tabs[i] == v) {
                idx = i;
				tabIndicators[i].setVisibility(View.VISIBLE);
				continue;
			}
			
			tabIndicators[i].setVisibility(View.GONE);
		}

        if (contentPager.getCurrentItem() != idx) {
            contentPager.setCurrentItem(idx);
        }
	}
	
	private void openLocationSettings(View v) {
		popBack();
	}
	/**
	 * Serves exactly three pages, each built on demand as a new RecyclerView. The page position
	 * doubles as the list type passed to PermListAdapter.
	 */
	private class PermPagerAdapter extends PagerAdapter {
		private List<NetworkModels.ConditionRecord> tagList;
		private List<NetworkModels.GroupItem> groupList;
		private List<NetworkModels.DeviceInfo> deviceList;
		
		public PermPagerAdapter(List<NetworkModels.ConditionRecord> tags, List<NetworkModels.GroupItem> groups, List<NetworkModels.DeviceInfo> devices) {
			tagList = tags;
			groupList = groups;
			deviceList = devices;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity and destroyItem casts the key back to a View.
			RecyclerView rcv = new RecyclerView(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			rcv.setLayoutManager(new LinearLayoutManager(getContext()));
			rcv.setAdapter(new PermListAdapter(position));
			container.addView(rcv, lp);
			
			return rcv;
		}
		
		// drops the page's view from the pager
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View) object);
	    }
		private class PermItemHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView nameView;
			CheckBox checkBox;
			
			public PermItemHolder(View itemView) {
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.iv_icon);
				nameView = (TextView) itemView.findViewById(R.id.tv_name);
				checkBox = (CheckBox) itemView.findViewById(com.yalantis.ucrop.R.id.checkbox);
			}
		}
		
		/**
		 * Shows one kind of target, chosen by listType: 0 uses tagList, 1 groupList and 2
		 * deviceList. Any other value yields an empty list.
		 */
		private class PermListAdapter extends RecyclerView.Adapter {
			private int listType = 0;
			
			PermListAdapter(int type) {
				listType = type;
			}
			
			/**
			 * Wraps the item at pos in a Target and returns null for an empty list. A pos outside
			 * the list's range is not checked here and fails in List.get.
			 */
			public Target getTarget(int pos) {
				if (getItemCount() == 0) {
					return null;
				}
				
				Target item = null;
				switch (listType) {
					case 0:
						item = new Target(tagList.get(pos));
						break;
					case 1:
						item = new Target(groupList.get(pos));
						break;
					case 2:
						item = new Target(deviceList.get(pos));
						break;
				}
				

				return item;
			}
	
			public PermItemHolder createItemHolder(ViewGroup parent, int viewType) {
				View itemView = LayoutInflater.from(getContext())
						.inflate(R.layout.item_permission, parent, false);
				return new PermItemHolder(itemView);
			}
			
			/**
			 * Loads the icon, sets the checked state from the matching rule collection, and picks
			 * the key ("tags", "groups" or "devices") that the toggle writes under.
			 */
			public void bindItemHolder(PermItemHolder holder, int position) {
				Target item = getTarget(position);
				if (item == null){
					return;
				}
				boolean checked = false;
				final UniId targetId = item.uniId();
				final MutableRef<String> permKey = new MutableRef<>(null);
				switch (listType) {
					case 0:
						AppConfig.imageCache.loadRoomIcon(targetId, holder.icon);
						checked = permSets.tags.contains(targetId);
						permKey.value = "tags";
						break;
					case 1:
						loadTarget(targetId, holder.icon, true);
						checked = permSets.groups.contains(targetId);
						permKey.value = "groups";
						break;
					case 2:
						loadImageByKeyDeferred((NetworkModels.DeviceInfo) item.getSubject(), holder.icon);
						checked = permSets.devices.contains(targetId);
						permKey.value = "devices";
						break;
				}

				holder.nameView.setText(item.name());
				// The old listener is cleared first because holders are recycled and setChecked
				// fires the listener. Otherwise, binding a row would add or remove the holder's
				// previous target in the request.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(checked);
				// Checking adds the target under permKey to the request's permissions, and
				// unchecking removes it from that key only; the tab counts are then refreshed.
				holder.checkBox.setOnCheckedChangeListener((v, b) -> {
					if (permKey.value == null) {
						return;
					}

					if (b) {
						request.perms.addPerm("network.user.permission.op", targetId, permKey.value);
					} else {
						request.perms.removeTarget(targetId, permKey.value);
					}
					updateDivider();
				});
			}

			@Override
			public int getItemCount() {
				switch (listType) {
					case 0:
						return tagList.size();
					case 1:
						return groupList.size();
					case 2:
						return deviceList.size();
				}
				
				return 0;
			}
	
			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				bindItemHolder((PermItemHolder) holder, position);
			}
	
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return createItemHolder(parent, viewType);
			}
			
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Needs createContentView to have run first, since titleLayout is assigned there.
	 */
	@Override
	protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
	}
	
	@Override
	protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.frag_sim_pick_perm, parent, false);
		
		titleLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_title);
		backButton = (TintImageView) contentLayout.findViewById(R.id.iv_back);
		netText = (TextView) contentLayout.findViewById(R.id.tv_net);
		roomLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_room);
		roomCount = (TextView) contentLayout.findViewById(R.id.tv_room_count);
		roomIndicator = contentLayout.findViewById(R.id.v_room);
		groupLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_group);
		groupCount = (TextView) contentLayout.findViewById(R.id.tv_group_count);
		groupIndicator = contentLayout.findViewById(R.id.v_group);
		deviceLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_device);
		deviceCount = (TextView) contentLayout.findViewById(R.id.tv_device_count);
		deviceIndicator = contentLayout.findViewById(R.id.v_device);
		contentPager = (ViewPager) contentLayout.findViewById(R.id.vp_content);
		
		backButton.setOnClickListener(v -> openLocationSettings(v));

		// The host must be a MainActivity holding a pending request, because request and its
		// network and perms are used at once.
		MainActivity act = (MainActivity) getActivity();
		request = act.getPendingRequest();
				
		netText.setText(String.format(getString(R.string.sharing_net), request.network.getNetworkName()));
		
		// The rule set is shared with the pending request, so toggles made here land in the
		// request's own rule. When the request has no rule yet, a fresh empty one is put in it.
		permSets = request.perms.targets.get("network.user.permission.op");
		if (permSets == null) {
			permSets = new NetSyncTrans.ShareOps.PermRule();
			request.perms.targets.put("network.user.permission.op", permSets);
		}
		

		updateDivider();
		// A retained adapter means the lists are already loaded, so the new view is wired to it
		// directly instead of loading again.
		if (pagerAdapter == null) {
			postBackgroundTask(() -> loadData());
		} else {
			setupPager();
		}
		return contentLayout;
	}
	
	@Override
	public void onDestroyViewHook() {
		// The rule is stored back under the same key before retryPendingRequest runs, and super is
		// called last.
		request.perms.targets.put("network.user.permission.op", permSets);
		MainActivity act = (MainActivity) getActivity();
		act.retryPendingRequest();
		super.onDestroyViewHook();
	}

}
