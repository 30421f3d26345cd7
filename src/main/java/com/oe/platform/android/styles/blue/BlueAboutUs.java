/*
 * Shows the blue-theme about page. After inflating and binding the layout, it writes fixed version
 * and website text into the bound views. It wires the back icon to popBack and the website row to
 * open the address in a browser through an ACTION_VIEW intent.
 */
package com.oe.platform.android.styles.blue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.RoundImageView;

public class BlueAboutUs extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_icon)
    RoundImageView ivIcon;
    @BindView(R.id.tv_product)
    TextView tvProduct;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_version2)
    TextView tvVersion2;
    @BindView(R.id.ll_version)
    LinearLayout llVersion;
    @BindView(R.id.tv_website)
    TextView tvWebsite;
    @BindView(R.id.ll_website)
    LinearLayout llWebsite;
    @BindView(R.id.tv_bottom)
    TextView tvBottom;
    private void onBackClick(View view) {
        popBack();
    }

    private void onWebsiteClick(View view) {
        openUrl("http://www.vendor.example");
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Needs the fragment to be attached, since getActivity is dereferenced. startActivity
        // throws ActivityNotFoundException if no installed app handles the view intent.
        getActivity().startActivity(intent);
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blue_about_us, container, false);
        // Binding must happen before any bound field is used below; the returned Unbinder is kept
        // in the inherited unbinder field.
        unbinder = bindViews(this, v);
        tvVersion.setText("V" + "1.7.0");
        tvVersion2.setText("V" + "1.7.0");
        ivBack.setOnClickListener(this::onBackClick);
        tvWebsite.setText("www.vendor.example");
        llWebsite.setOnClickListener(this::onWebsiteClick);
        // The cast requires the layout's root view to be a LinearLayout; any other root type
        // throws ClassCastException.
        return (LinearLayout) v;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
    }
}
