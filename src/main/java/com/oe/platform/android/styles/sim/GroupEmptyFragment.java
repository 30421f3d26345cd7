/*
 * Shows an empty screen for groups and supplies, as this fragment's target list, one Target for
 * each group of its network. onContentCreated fills in the icon and texts and wires three taps.
 * The add icon and the add text open SimEditGroupFragment, and the llView row opens CategoryPage
 * with a fixed web address. Views are found through applyBackgroundColor, which keeps findViewById
 * results in viewCache until onDestroyView clears it.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GroupEmptyFragment extends SimTargetsFragment {
    /**
     * Maps boxed view ids to the views found for them; it is created on the first lookup and
     * emptied when the view is destroyed.
     */
    private HashMap viewCache;

    // Builds one target per group of the current network
    public ArrayList<Target> updateDivider() {
        ArrayList<Target> targets = new ArrayList<>();
        // The network is fetched once and kept in the field, so later calls reuse it. If it is
        // still null, or it has no group list, the result is an empty list, not null.
        if (this.network == null) {
            this.network = this.getGlobalNetwork();
        }
        GlobalNetwork network = this.network;
        if (network != null) {
            List<NetworkModels.GroupItem> groups = network.getGroups();
            if (groups != null) {
                for (NetworkModels.GroupItem item : groups) {
                    // Order follows getGroups; for example, three groups give three targets in the
                    // same order.
                    targets.add(new Target(item));
                }
            }
        }
        return targets;
    }

    @Override
    public List getTargetList() {
        ArrayList<Target> targets = this.updateDivider();
        // Widened to a raw List to match the overridden signature.
        return (List) targets;
    }

    @Override
    public Target.Type getTargetType() {
        return Target.Type.TYPE_GROUP;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        super.onContentCreated(view, savedInstanceState);
        ((TintImageView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.ivAdd)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The add icon and the add text both lead to the same group editor page.
                NetworkUiHelper.openPage((BaseFragment) GroupEmptyFragment.this, SimEditGroupFragment.class);
            }
        }));
        ((TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvAdd)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NetworkUiHelper.openPage((BaseFragment) GroupEmptyFragment.this, SimEditGroupFragment.class);
            }
        }));
        ((ImageView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.ivNone)).setImageResource(R.drawable.no_group);
        // One local is reused for three text views: the title, the add label and the description.
        TextView textView = (TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvAddTitle);
        textView.setText(getString(R.string.no_group));
        textView = (TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvAdd);
        textView.setText(getString(R.string.create_group));
        textView = (TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvAddDes);
        textView.setText(getString(R.string.group_benefit));
        ((TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvIf)).setText(R.string.if_not_know_group_features);
        ((TextView) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.tvTitle)).setText(R.string.groups);
        ((LinearLayout) this.applyBackgroundColor(com.oe.platform.android.ResourceIds.ViewIds.llView)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Bundle data = new Bundle();
                // The address goes under the "url" key, the same key SiteListFragment.openUrl
                // passes and HelpFragment reads.
                data.putString("url", "https://v.qq.com/x/page/k0511u0n9ws.html");
                GroupEmptyFragment.this.openPageKeepBack(CategoryPage.class, data);
            }
        }));
    }

    /**
     * Returns the cached view for id, or finds it in getView() on a miss. When the fragment has no
     * view yet it returns null without caching, so a later call tries again. A null from
     * findViewById is stored, but because it is null it is looked up again next time.
     */
    public View applyBackgroundColor(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View v = (View) viewCache.get(id);
        if (v == null) {
            View parentView = getView();
            if (parentView == null) {
                return null;
            }
            v = parentView.findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they are dropped here; otherwise a
        // recreated view would get stale references.
        clearViewCache();
    }
}
