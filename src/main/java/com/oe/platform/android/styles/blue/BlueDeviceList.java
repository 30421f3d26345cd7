/*
 * Blue-styled device list: it builds a vertical RecyclerView with spacing and picks each device's
 * page class from the style registry by the device's type value.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.RecentDeviceFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.network.NetworkModels;

public class BlueDeviceList extends RecentDeviceFragment {
    /**
     * Keeps an adapter that already exists and creates one only when none is set yet.
     */
    private void setupList() {
        if (adapter == null) {
            adapter = new DeviceAdapter();
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

    @Override
    protected Class<? extends BaseFragment> getDeviceClass(NetworkModels.DeviceInfo deviceInfo) {
        // The device's value is cast to int and used as the registry key.
        return DeviceStyleRegistry.getStyleForType((int) deviceInfo.getValue());
    }

    @Override
    protected Class<? extends BaseFragment> getEditClass() {
        // Returns null, so this style supplies no edit page.
        return null;
    }

    @Override
    protected Class<? extends BaseFragment> getControlClass() {
        return BlueToolbar.class;
    }

    @Override
    protected void initViews() {
        // List setup is handed to postRunnable instead of running inline in initViews.
        postRunnable(this::setupList);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_blue_recent;
    }
}
