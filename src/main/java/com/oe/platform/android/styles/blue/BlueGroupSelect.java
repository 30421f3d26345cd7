/*
 * Blue-styled group list in which every group opens BlueLightControl and editing goes to
 * BlueEditGroup.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.GroupFragment;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.network.NetworkModels;

public class BlueGroupSelect extends GroupFragment {
    @Override
    protected Class<? extends BaseFragment> getDetailClass(NetworkModels.GroupItem item) {
        // The item is ignored, so each group gets the same control page.
        return BlueLightControl.class;
    }

    @Override
    protected Class<? extends BaseFragment> getEditGroupPage() {
        return BlueEditGroup.class;
    }

    @Override
    protected void initViews() {
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingDecoration());
    }
}
