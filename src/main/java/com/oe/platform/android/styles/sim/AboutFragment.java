/*
 * Builds the app's about page: a logo, a title with the app name, version label and build stamp,
 * and rows for update check, store rating, terms and website. Terms and website both open
 * CategoryPage with a url argument and keep this page on the back stack. Rating launches the store
 * listing through an intent, and the update row hands off to the hosting MainActivity.
 * createTitleBar returns the title layout assigned in createContentView, which must run first.
 */
package com.oe.platform.android.styles.sim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AboutFragment  extends TitleBarFragment {

    private RelativeLayout titleLayout;

    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_sim_bout, container, false);

        titleLayout = root.findViewById(R.id.rl_title);
        ImageView ivIcon = root.findViewById(R.id.iv_logo);
        TextView tvTitle = root.findViewById(R.id.tv_brand_info);
        LinearLayout llUpdate = root.findViewById(R.id.ll_update);
        TextView tvUpdate = root.findViewById(R.id.tv_update);
        LinearLayout llRate = root.findViewById(R.id.ll_rate);
        LinearLayout llTerms = root.findViewById(R.id.ll_terms);
        LinearLayout llSite = root.findViewById(R.id.ll_site);
        TextView tvSite = root.findViewById(R.id.tv_site);

        loadImageRes(ivIcon, R.drawable.oe_logo);

        // The yyMMddHHmm pattern renders the build time as a ten-digit stamp.
        SimpleDateFormat sf = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());

        // format treats the Long as milliseconds since the epoch and uses the device's default
        // time zone.
        long version = Long.parseLong("1568107974035");
        tvTitle.setText(getString(com.wang.avi.R.string.app_name) + "\n" +
                getResources().getString(R.string.version_name) +
                "1.7.0 (build: " + sf.format(version) + ")");

        llUpdate.setOnClickListener(this::checkForUpdate);
        // The update row always starts out showing the already-latest text.
        tvUpdate.setText(R.string.already_latest);

        llTerms.setOnClickListener(this::openUserPolicy);
        llRate.setOnClickListener(this::openStoreListing);
        llSite.setOnClickListener((view) -> openLinkFromText(tvSite, view));

        root.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        return root;
    }

    /**
     * The url is the text currently shown in the site row, so changing that label changes the page
     * that opens.
     */
    private void openLinkFromText(TextView textView, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", textView.getText().toString());
        openPageKeepBack(CategoryPage.class, bundle);
    }

    private void onBackClick(View view) {
        popBack();
    }

    private void openStoreListing(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.no_appstore);
        }
    }

    private void openUserPolicy(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://www.vendor.example/user-policy/");
        openPageKeepBack(CategoryPage.class, bundle);
    }

    private void checkForUpdate(View view) {
        FragmentActivity activity = getActivity();
        // Only a MainActivity host can run the update check; with no activity or another host, the
        // tap does nothing.
        if(activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).checkUpdate(true);
        }
    }
}
