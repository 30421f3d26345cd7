/*
 * Screen for editing a group's membership. It reads the group id from the "uniId" argument and
 * looks up the group's name and type. It then hands the group to a TargetSelectPanel, which lists
 * current members and candidate devices and builds the add and remove transactions. When the group
 * has a type, both lists keep only devices of that type, and a label names the type. The delete
 * icon asks NetworkUiHelper to delete the group and pops back once deletion is reported; the panel
 * is released when the view is destroyed.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.panel.TargetSelectPanel;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.FilterHelper;
import com.oe.platform.android.widget.TintImageView;
import com.peldebex.widget.SearchView;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public class SimEditGroupFragment extends TitleBarFragment {
    private static final String TAG = "av";
    private RelativeLayout titleLayout;
    /**
     * Zero placeholder used when the arguments carry no uniId.
     */
    private UniId groupId = new UniId(0L, 0L);
    /**
     * Zero means no type restriction; every check below tests groupType > 0 before filtering by
     * device type.
     */
    private int groupType = 0;
    private TargetSelectPanel memberPicker;

    @Override
    protected ViewGroup createTitleBar() {
        this.titleLayout.setTag(Boolean.valueOf(true));
        return this.titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        LinearLayout groupContainer = (LinearLayout) inflater.inflate(R.layout.frag_sim_edit_group, group, false);
        this.titleLayout = (RelativeLayout) groupContainer.findViewById(R.id.rl_title);
        TintImageView closeIcon = (TintImageView) groupContainer.findViewById(R.id.iv_close);
        TextView nameLabel = (TextView) groupContainer.findViewById(R.id.tv_title);
        TextView limitLabel = (TextView) groupContainer.findViewById(R.id.tv_limit);
        ImageView deleteIcon = (ImageView) groupContainer.findViewById(R.id.iv_delete);
        View editContainer = groupContainer.findViewById(R.id.edit_member);
        String groupTitle = "";
        Bundle args = getArguments();
        if (args != null) {
            String uniId = args.getString("uniId", "");
            if (!TextUtils.isEmpty(uniId)) {
                this.groupId = new UniId(uniId);
            }
            if (this.network == null) {
                this.network = getGlobalNetwork();
            }
            // With arguments but no network, the layout is returned before the panel is built,
            // with no title or click handlers.
            if (this.network == null) {
                return groupContainer;
            }
            // An unknown group id leaves the title empty and the type at 0, so every type is
            // allowed.
            NetworkModels.GroupItem groupEntry = this.network.getGroup(this.groupId);
            if (groupEntry != null) {
                groupTitle = groupEntry.name;
                this.groupType = groupEntry.type;
            }
        }
        // A typed group shows the type name in the limit label; otherwise the label is hidden.
        if (this.groupType > 0) {
            limitLabel.setText(AppHelper.getFormattedString(R.string.already_set_group_type,
                    new Object[]{NetworkModels.DeviceCatalog.getTypeName(this.groupType)}));
        } else {
            limitLabel.setVisibility(View.GONE);
        }
        // Members and candidates are filled once, by whichever of loadMembers or loadCandidates
        // runs first. Later calls return the same lists.
        this.memberPicker = new TargetSelectPanel(this, editContainer) {
            private ArrayList<Target> members = new ArrayList<>();
            private ArrayList<Target> candidates = new ArrayList<>();
            private boolean loaded = false;

            // Splits the devices into current members and candidates that fit the group type.
            private void loadTargets() {
                List<NetworkModels.DeviceInfo> devices = SimEditGroupFragment.this.network.getAllDevices();
                if (devices != null && !devices.isEmpty()) {
                    for (NetworkModels.DeviceInfo device : devices) {
                        ArrayList<Target> targetList;
                        Target target;
                        // A device with a slot in this group counts as a member and is filtered
                        // only by type. A non-member becomes a candidate only if it is
                        // controllable, has a non-negative shortId and matches the type when one
                        // is set. For example, with groupType 2, a type-3 device is skipped
                        // whether or not it is in the group.
                        if (SimEditGroupFragment.this.network.getGroupSlot(device.devId, SimEditGroupFragment.this.groupId) == null) {
                            if (!NetworkUiHelper.isControllable(device.getType()) || device.shortId < 0
                                    || SimEditGroupFragment.this.groupType > 0 && device.getType() != SimEditGroupFragment.this.groupType) {
                                continue;
                            }
                            targetList = candidates;
                            target = new Target(device);
                        } else {
                            if (SimEditGroupFragment.this.groupType > 0 && device.getType() != SimEditGroupFragment.this.groupType) {
                                continue;
                            }
                            targetList = members;
                            target = new Target(device);
                        }
                        targetList.add(target);
                    }
                }
            }

            @Override
            public NetTrans createRemoveRequest(UniId groupId, UniId targetId) {
                return new NetTrans.DelGroupItemTrans(groupId, targetId);
            }

            @Override
            public List<Target> loadMembers() {
                // The shared flag makes the second of the two loaders skip loadTargets, which
                // would otherwise add every device to the lists again.
                if (!loaded) {
                    loaded = true;
                    loadTargets();
                }
                return members;
            }

            @Override
            public NetTrans createAddRequest(UniId groupId, UniId targetId) {
                return new NetTrans.AddGroupItemTrans(groupId, targetId);
            }

            @Override
            public List<Target> loadCandidates() {
                if (!loaded) {
                    loaded = true;
                    loadTargets();
                }
                return candidates;
            }

            @Override
            public List<SearchView.SearchItem<Integer>> getSelections() {
                // Builds a new list of search filter choices on every call: the all filter
                // followed by four specific filters.
                return new ArrayList<SearchView.SearchItem<Integer>>() {
                    {
                        add(FilterHelper.filterAll);
                        add(FilterHelper.filter1);
                        add(FilterHelper.filter2);
                        add(FilterHelper.filter3);
                        add(FilterHelper.filter8);
                    }
                };
            }
        };
        // Covers the case with no arguments, where the network was never fetched. The panel exists
        // but is never bound, and no handlers or title are set.
        if (this.network == null) {
            return groupContainer;
        }
        // Hands the panel the network and this group's id.
        this.memberPicker.bind(this.network, this.groupId);
        // The close icon only pops back.
        closeIcon.setOnClickListener(now -> openBluetoothSettings(now));
        nameLabel.setText(groupTitle);
        deleteIcon.setOnClickListener(now -> openLocationSettings(now));
        return groupContainer;
    }

    private void openBluetoothSettings(View view) {
        popBack();
    }

    private void openLocationSettings(View view) {
        // Deletes this group, identified by the group target type. The callback receives whether
        // deletion happened.
        NetworkUiHelper.deleteTarget(this, this.groupId, Target.Type.TYPE_GROUP.ordinal(), deleted -> setDividerVisible(deleted));
    }

    private void setDividerVisible(boolean deleted) {
        // Only a confirmed deletion leaves the screen; otherwise it stays open.
        if (deleted) {
            popBack();
        }
    }

    @Override
    public void onDestroyViewHook() {
        // Releases the panel after the base teardown; the null check covers views whose creation
        // never reached the panel.
        super.onDestroyViewHook();
        if (this.memberPicker != null) {
            this.memberPicker.release();
        }
    }
}
