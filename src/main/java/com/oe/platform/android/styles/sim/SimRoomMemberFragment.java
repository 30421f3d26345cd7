/*
 * Edits which devices and groups are members of one target, given by the uniId argument, by adding
 * or deleting tag items. An anonymous TargetSelectPanel sorts every device and group once into
 * bound targets, all unbound targets, and those unbound targets whose getTypeOf is below 1. It
 * serves these as members and candidates and moves items between the lists as members are added or
 * removed. The cbShow checkbox switches the candidate list between all unbound targets and the
 * filtered subset, and is hidden while the panel shows members.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.panel.TargetSelectPanel;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.FilterHelper;
import com.oe.platform.android.widget.TintImageView;
import com.peldebex.widget.SearchView;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.TagItem;

import java.util.ArrayList;
import java.util.List;

public class SimRoomMemberFragment extends TitleBarFragment {
    private static final String TAG28 = "ax";

    private RelativeLayout titleBar4;
    private TintImageView closeButton;
    private TargetSelectPanel memberListAdapter;
    /**
     * Stays all-zero when no uniId argument is given.
     */
    private UniId uniId = new UniId(0L, 0L);
    private ArrayList<Target> boundTargets = new ArrayList<>();
    private ArrayList<Target> allTargets = new ArrayList<>();
    private ArrayList<Target> unboundTargets = new ArrayList<>();

    @Override
    protected ViewGroup createTitleBar() {
        titleBar4.setTag(true);
        return titleBar4;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.frag_sim_edit_room_member, container, false);
        titleBar4 = (RelativeLayout) view.findViewById(R.id.rl_title);
        closeButton = (TintImageView) view.findViewById(R.id.iv_close);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String uniIdStr = bundle.getString("uniId", "");
            if (!TextUtils.isEmpty(uniIdStr)) {
                uniId = new UniId(uniIdStr);
            }
        }

        // Setting a listener makes the root clickable, so taps on empty space stop here; the
        // handler itself does nothing.
        view.setOnClickListener(SimRoomMemberFragment::openBluetoothSettings);
        closeButton.setOnClickListener(this::openLocationSettings);

        if (network == null) {
            network = getGlobalNetwork();
        }

        // Without a network the panel is never created, so memberListAdapter stays null and
        // onDestroyViewHook skips release.
        if (network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004");
            return view;
        }

        CheckBox cbShow = (CheckBox) view.findViewById(R.id.cbShow);
        memberListAdapter = new TargetSelectPanel(this, view.findViewById(R.id.edit_member)) {
            // Shared by loadMembers and loadCandidates, so whichever runs first fills all three
            // lists exactly once.
            private boolean loaded = false;

            // 将设备和组按是否已是成员分入各列表
            private void loadTargets() {
                // A device or group counts as bound when any record from getRecordsOf has a
                // targetId equal to its id. Bound targets go only to boundTargets; the rest go to
                // allTargets, and also to unboundTargets when getTypeOf is below 1. unboundTargets
                // is therefore always a subset of allTargets.
                List<DeviceInfo> devices = network.getAllDevices();
                List<GroupItem> groups = network.getGroups();
                List<TagItem> records = network.getRecordsOf(uniId);

                if (!devices.isEmpty()) {
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceInfo deviceInfo = devices.get(i);
                        boolean bound = false;

                        for (TagItem record : records) {
                            if (record.targetId.equals(deviceInfo.devId)) {
                                bound = true;
                                break;
                            }
                        }

                        Target target = new Target(deviceInfo);

                        if (bound) {
                            boundTargets.add(target);
                        } else {
                            allTargets.add(target);

                            int type = network.getTypeOf(target.uniId());

                            if (type < 1) {
                                unboundTargets.add(target);
                            }
                        }

                    }
                }

                if (!groups.isEmpty()) {
                    for (int i = 0; i < groups.size(); i++) {
                        GroupItem groupItem = groups.get(i);
                        boolean bound = false;

                        for (TagItem record : records) {
                            if (record.targetId.equals(groupItem.groupId)) {
                                bound = true;
                                break;
                            }
                        }

                        Target target = new Target(groupItem);

                        if (bound) {
                            boundTargets.add(target);
                        } else {
                            allTargets.add(target);

                            int type = network.getTypeOf(target.uniId());

                            if (type < 1) {
                                unboundTargets.add(target);
                            }
                        }
                    }
                }

            }

            @Override
            public NetTrans createRemoveRequest(UniId devUniId, UniId targetUniId) {
                // Removing a member deletes its tag item; adding one below creates it.
                return new NetTrans.DelTagItemTrans(devUniId, targetUniId);
            }

            @Override
            public List<Target> loadMembers() {
                if (!loaded) {
                    loaded = true;
                    loadTargets();
                }

                // The same list instance is returned on every call, with no copy.
                return boundTargets;
            }

            @Override
            public void onMembersModeChanged(boolean isBinded) {
                super.onMembersModeChanged(isBinded);
                // The checkbox is meaningful only while candidates are shown.
                cbShow.setVisibility(isBinded ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean isRetainedAfterDelete(Target item) {
                // A removed member goes back into allTargets, and into unboundTargets when its
                // type is below 1. The result is true when the checkbox shows all targets or the
                // item is in the filtered list, so it matches the list currently displayed.
                super.isRetainedAfterDelete(item);
                allTargets.add(item);

                int type = network.getTypeOf(item.uniId());
                boolean unbound = type < 1;

                if (unbound) {
                    unboundTargets.add(item);
                }

                return cbShow.isChecked() || unbound;
            }

            @Override
            public NetTrans createAddRequest(UniId devUniId, UniId targetUniId) {
                // The tag item is built from this network's id and the two ids, then sent as an
                // add transaction.
                TagItem tagItem = new TagItem(network.getNetworkId(), targetUniId, devUniId);
                return new NetTrans.AddTagItemTrans(tagItem);
            }

            @Override
            public List<Target> loadCandidates() {
                if (!loaded) {
                    loaded = true;
                    loadTargets();
                }

                return unboundTargets;
            }

            @Override
            public void onTargetAdded(Target item) {
                super.onTargetAdded(item);
                // Removed from both candidate lists so the new member no longer shows up whichever
                // list is selected.
                allTargets.remove(item);
                unboundTargets.remove(item);
            }

            @Override
            public List<SearchView.SearchItem<Integer>> getSelections() {
                // The filter options are offered in fixed order: filterAll first, then filter1 to
                // filter10.
                ArrayList<SearchView.SearchItem<Integer>> res = new ArrayList<SearchView.SearchItem<Integer>>() {{
                    add(FilterHelper.filterAll);
                    add(FilterHelper.filter1);
                    add(FilterHelper.filter2);
                    add(FilterHelper.filter3);
                    add(FilterHelper.filter4);
                    add(FilterHelper.filter5);
                    add(FilterHelper.filter6);
                    add(FilterHelper.filter7);
                    add(FilterHelper.filter8);
                    add(FilterHelper.filter9);
                    add(FilterHelper.filter10);
                }};

                return res;
            }
        };

        // The panel is bound before the checkbox listener is set, so the first candidate list
        // comes from loadCandidates, which is unboundTargets.
        memberListAdapter.bind(network, uniId);
        cbShow.setOnCheckedChangeListener(this::onCheckedChanged);

        return view;
    }

    private static void openBluetoothSettings(View v) {
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows every unbound target; unchecked shows only those whose type is below 1.
        memberListAdapter.setTargets(isChecked ? allTargets : unboundTargets);
    }

    private void openLocationSettings(View v) {
        popBack();
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        if (memberListAdapter != null) {
            memberListAdapter.release();
        }
    }

}
