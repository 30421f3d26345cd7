/*
 * Shows a web page under a title bar, both from frag_help. The arguments may give a "title" and a
 * "url"; when the bundle or the url is missing, a fixed forum page is loaded instead. JavaScript
 * is on, and link clicks load inside the same WebView. createTitleBar hands back the title layout
 * found while building the content, so createContentView must run first.
 */
package com.oe.platform.android.styles.sim;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;

public class HelpFragment extends TitleBarFragment {
    private LinearLayout titleLayout;

    /**
     * The back arrow only pops this page.
     */
    private void onBackClick(View v) {
        popBack();
    }


    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.frag_help, parent, false);
        mainView.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        titleLayout = mainView.findViewById(R.id.ll_title);

        TextView titleView = mainView.findViewById(R.id.tv_title);
        WebView webView = mainView.findViewById(R.id.web);
        //设置webView属性
        webView.getSettings().setJavaScriptEnabled(true);

        //点击链接，不会跳转到系统的浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the clicked link in this view and returns the default result.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            String url = args.getString("url");
            // A missing or empty title leaves the text the layout already has.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // Only null falls back; an empty string is still passed to loadUrl.
            if (url == null)
                url = "http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=2";
            webView.loadUrl(url);
        } else
            webView.loadUrl("http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=2");
        return mainView;
    }
}
