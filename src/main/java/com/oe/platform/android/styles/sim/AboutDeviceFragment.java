/*
 * Shows an about page for one device. createContentView inflates the layout, caches the title bar
 * and detail views, looks up the device by the shortId argument through the network, and fills in
 * type, name, brand and a tappable info link. createTitleBar returns the title layout that
 * createContentView found, so it depends on that call having run first. If no network can be
 * found, a toast is shown and the page is returned unfilled.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.network.NetworkModels;

public class AboutDeviceFragment extends TitleBarFragment {
    private RelativeLayout titleLayout;
    private TintImageView backButton;
    private TextView titleView;

    private RoundImageView logoView;
    private TextView productNameView;
    private TextView productTypeView;
    private ImageView brandLogoView;
    private TextView brandNameView;
    private TextView infoView;

    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_sim_about_device, container, false);
        titleLayout = root.findViewById(R.id.rl_title);
        backButton = root.findViewById(R.id.iv_back);
        titleView = root.findViewById(R.id.tv_title);

        logoView = root.findViewById(R.id.iv_logo);
        productNameView = root.findViewById(R.id.tv_product_name);
        productTypeView = root.findViewById(R.id.tv_product_type);
        brandLogoView = root.findViewById(R.id.iv_product_brand);
        brandNameView = root.findViewById(R.id.tv_product_brand);
        infoView = root.findViewById(R.id.tv_product_info);

        Bundle args = getArguments();
        int shortId = args.getInt("shortId");

        // Falls back to the global network only when the inherited network field is still unset.
        if(network == null) {
            network = getGlobalNetwork();
        }

        if(network == null) {
            // The toast text is the error_code string with 1004 appended. Without a network there
            // is no device lookup, so the views keep their layout defaults.
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + 1004);
            return root;
        }

        NetworkModels.DeviceInfo info = network.getDeviceInfoByShortId(shortId);

        // The type label comes from the device catalog and is keyed by the info's value, not by
        // its name.
        productTypeView.setText(NetworkModels.DeviceCatalog.getTypeName(info.getValue()));
        productNameView.setText(info.name);

        brandLogoView.setVisibility(View.GONE);
        brandNameView.setText(R.string.oe);

        infoView.setText("https://www.vendor.example");
        // The tap handler reads the URL back from infoView's text, so whatever that view shows is
        // what gets opened.
        infoView.setOnClickListener(this::openInfoUrl);

        loadImageByKeyDeferred(info, logoView);

        backButton.setOnClickListener(this::onBackClick);

        return root;
    }

    private void onBackClick(View view) {
        popBack();
    }

    private void openInfoUrl(View view) {
        String uri = infoView.getText().toString();
        AppHelper.openUrl(uri);
    }
}
