/*
 * Base page that lists groups with on and off buttons: a tap opens a group's detail page and a
 * long press opens a more-options dialog. createContentView inflates the layout and schedules
 * loadGroups on the main thread. loadGroups fills groups from NetworkUiHelper.getDevices and then
 * posts initViews, where subclasses build the list and assign adapter. showGroupMenu's success
 * callback later refreshes that adapter. Subclasses also choose the detail page for each group and
 * the edit page for the dialog.
 */
package com.oe.platform.android.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupFragment extends BaseFragment
{
    private static final String TAG7 = "c";
    protected RecyclerView             recyclerView;
    protected RecyclerView.Adapter     adapter;
    /**
     * Replaced as a whole on each load rather than edited in place; the adapter reads it by
     * position.
     */
    protected List<NetworkModels.GroupItem> groups = new ArrayList<>();

    protected abstract Class<? extends BaseFragment> getDetailClass(NetworkModels.GroupItem group);

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout root must be a LinearLayout, since it is returned cast to one.
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        // RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_group);

        // loadGroups runs later, so recyclerView exists but shows nothing yet when this method
        // returns.
        AppHelper.runOnMainThread(this::loadGroups);

        return (LinearLayout) view;
    }

    protected abstract void initViews();

    private void loadGroups()
    {
        groups = NetworkUiHelper.getDevices();
        // initViews is posted after groups is filled, so subclasses see the loaded list when they
        // set up the adapter.
        postRunnable(this::initViews);
    }

    @Override
    public boolean isFullscreen()
    {
        return true;
    }

    @Override
    public boolean hasNavBarPadding()
    {
        return false;
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder>
    {
        public GroupAdapter()
        {
            // Stable ids come from each group's key in getItemId.
            setHasStableIds(true);
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View viewItem = inflater.inflate(R.layout.item_blue_recent, viewGroup,false);
            GroupViewHolder holder = new GroupViewHolder(viewItem);
            holder.nameView = (TextView) viewItem.findViewById(R.id.tv_name);
            holder.onView = (TextView) viewItem.findViewById(R.id.tv_on);
            holder.offView = (TextView) viewItem.findViewById(R.id.tv_off);
            holder.iconView = (ImageView) viewItem.findViewById(R.id.iv_icon);
            return holder;
        }

        @Override
        public void onBindViewHolder(final GroupViewHolder holder, int i)
        {
            // Listeners are attached again on every bind because holders are recycled; each one
            // captures this group's shortId.
            final NetworkModels.GroupItem group = groups.get(i);
            final int groupId = group.shortId;

            // Name
            holder.nameView.setText(group.name);
            // Item
            holder.itemView.setOnClickListener((itemView)-> openGroup(groupId, group, itemView));
            // Switch OFF
            holder.offView.setOnClickListener((offView)-> turnOff(groupId, offView));
            // Switch ON
            holder.onView.setOnClickListener((onView)-> turnOn(groupId, onView));
            // Icon
            AppConfig.imageCache.setGroupIcon(group, holder.iconView);
            // Long click for settings
            holder.itemView.setOnLongClickListener((itemView)-> handleLongClick(i, itemView));
        }

        private void openGroup(int groupId, final NetworkModels.GroupItem group, View itemView)
        {
            // Marks the group as recently used before navigating.
            RecentManager.touch(groupId);
            final Bundle arguments = new Bundle();
            // The detail page receives isGroup true, the group name and its shortId. These are the
            // same keys RecentDeviceFragment sends for devices, where isGroup is false.
            arguments.putBoolean("isGroup",true);
            arguments.putString("name", group.name);
            arguments.putInt("shortId", groupId);
            openPageKeepBack(getDetailClass(group), arguments);
        }

        private boolean handleLongClick(int i, View itemView)
        {
            // The menu's result is not used. Returning true always consumes the long press, so no
            // click follows it.
            if (showGroupMenu(i))
            {

            }
            return true;
        }

        private void turnOn(int groupId, View onView)
        {
            // Animates the button, sends SwitchContext(true) addressed to the group's shortId, and
            // records the group as recent.
            animatePress(onView);
            NetworkUiHelper.sendContext(groupId, new ActContext.SwitchContext(true));

            // Cache
            RecentManager.touch(groupId);
        }

        private void turnOff(int groupId, View offView)
        {
            // Same steps as turnOn, with SwitchContext(false).
            animatePress(offView);
            NetworkUiHelper.sendContext(groupId, new ActContext.SwitchContext(false));
            // Cache
            RecentManager.touch(groupId);
        }

        @Override
        public int getItemCount()
        {
            return groups.size();
        }

        @Override
        public long getItemId(int position)
        {
            // Positions beyond the list fall back to the default RecyclerView id.
            if(position < groups.size())
            {
                return groups.get(position).getKey();
            }
            else
            {
                return super.getItemId(position);
            }
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder
    {
        public View      itemView;
        public TextView  nameView;
        public TextView  onView;
        public TextView  offView;
        public ImageView iconView;

        public GroupViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * The page class that the more-options dialog opens to edit a group.
     */
    protected abstract Class<? extends BaseFragment> getEditGroupPage();

    /**
     * Opens the more-options dialog for the group at position i, with the subclass's edit page and
     * the edit_group label; the method always reports true.
     */
    protected boolean showGroupMenu(int i)
    {
        Class<? extends BaseFragment> cls1
            = getEditGroupPage();

        String text = getString(R.string.edit_group);
        NetworkUiHelper.showMoreDialog(this, groups.get(i).shortId, cls1, text, null, new NetworkUiHelper.ResultCallback()
        {
            private void refreshGroups()
            {
                // Reloads groups and refreshes adapter, which a subclass must have assigned in
                // initViews by this point.
                groups = NetworkUiHelper.getDevices();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess()
            {
                // Success only posts a reload; failure leaves the list unchanged.
                postRunnable(this::refreshGroups);
            }

            @Override
            public void onFailure()
            {
            }
        });

        return true;
    }
}
