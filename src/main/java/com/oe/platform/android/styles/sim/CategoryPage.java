/*
 * Hosts a web page in an AgentWeb view under a custom title bar, by default a mall address
 * carrying the user's login tokens. createContentView picks the URL, builds the web view and
 * starts loading; the WebViewClient then toggles the back arrow and routes special links, while
 * the WebChromeClient copies page titles into the title view. Back presses walk the web history
 * first and leave the fragment only when none remains.
 */
package com.oe.platform.android.styles.sim;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.ws.api.Account;
import com.ws.net.message.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class CategoryPage extends TitleBarFragment implements View.OnClickListener {


    private static final String TAG = "ag";
    protected ImageView backButton;
    protected RelativeLayout titleBar12;
    protected TextView titleView;
    protected View divider2;
    protected ImageView finishButton;
    /**
     * Replaced in createContentView by the URL actually loaded; onPageStarted compares each
     * started page against it to decide whether the back arrow shows.
     */
    protected String url = "https://mall.smarthome.example/#/main/mall";

    /**
     * Created in createContentView; the back handling and lifecycle hooks call it directly, so
     * they rely on the content view having been built.
     */
    protected AgentWeb agentWeb;

    /**
     * Takes a View visibility constant and applies it to both backButton and divider2.
     */
    private void applyBackgroundColor(int currentItem) {
        backButton.setVisibility(currentItem);
        divider2.setVisibility(currentItem);
    }

    /**
     * 生成要打开的商城url，附带用户的登录信息
     */
    protected String updateDivider() {
        // Appends userId, accessToken, storeUtc (the login time), expiresIn and refreshToken as
        // query parameters; for user 42 the result is the mall address followed by
        // ?userId=42&accessToken= and the token, then the remaining pairs in that order.
        Account model = Account.getInstance();
        LoginResponse.Tokens refreshToken = model.getTokenInfo().tokens;
        StringBuilder builder1 = new StringBuilder("https://mall.smarthome.example/#/main/mall");
        builder1.append("?userId=");
        builder1.append(model.getUserId());
        builder1.append("&accessToken=");
        builder1.append(refreshToken.accessToken);
        builder1.append("&storeUtc=");
        builder1.append(refreshToken.loginUtc);
        builder1.append("&");
        builder1.append("expiresIn");
        builder1.append('=');
        builder1.append(refreshToken.expiresIn);

        builder1.append("&");
        builder1.append("refreshToken");
        builder1.append('=');
        builder1.append(refreshToken.refreshToken);
        return builder1.toString();
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleBar12.setTag(true);
        return titleBar12;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.frag_sim_browser, container, false);

        titleBar12 = (RelativeLayout) view.findViewById(R.id.rl_title);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        divider2 = view.findViewById(R.id.view_line);
        finishButton = (ImageView) view.findViewById(R.id.iv_finish);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // A non-empty url argument wins; a missing or empty one falls back to updateDivider(), as
        // does having no arguments at all. Mode store only enlarges the title text to 20sp.
        if (getArguments() != null) {
            String url_ = getArguments().getString("url", null);
            String mode = getArguments().getString("mode", null);
            url = TextUtils.isEmpty(url_) ? updateDivider() : url_;
            if ("store".equals(mode)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {
            url = updateDivider();
        }

        // The web view fills the inflated layout, uses the default progress indicator and the two
        // clients below, and starts loading url immediately.
        agentWeb = AgentWeb
                .with(this)
                .setAgentWebParent(view, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()// 使用默认的进度条
                .setAgentWebWebSettings(new AgentWebSettingsImpl())// WebView的一些自定义配置
                .setWebChromeClient(chromeClient)//设置 WebChromeClient
                .setWebViewClient(webViewClient)//设置WebViewClient
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//设置安全类型
                .createAgentWeb()
                .ready()
                .go(url);


        // The first page shown is the start page, so the back arrow and divider stay hidden until
        // onPageStarted sees another URL.
        applyBackgroundColor(View.GONE);
        return view;
    }

    @Override
    public boolean isNestedChild() {
        // Returns true when the web view stepped back in its own history, consuming the back
        // action; otherwise the base class decides.
        boolean b = agentWeb.back();

        if (b) {
            return true;
        }
        return super.isNestedChild();
    }

    @Override
    public void onPauseHook() {
        // Each lifecycle hook forwards to the web view first and then calls the base hook.
        agentWeb.getWebLifeCycle().onPause();
        super.onPauseHook();
    }

    @Override
    public void onResumeHook() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResumeHook();
    }

    @Override
    public void onDestroyViewHook() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyViewHook();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                popBack();
                break;
            case R.id.iv_back:
                // 网页能后退就后退，否则关闭页面
                boolean b = agentWeb.back();
                if (!b) {
                    popBack();
                }
                break;
        }
    }

    protected WebViewClient webViewClient = new WebViewClient() {
        // The comparison is an exact string match, so a redirected or re-parameterised start page
        // counts as different and shows the arrow.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 起始页不显示返回按钮
            applyBackgroundColor(url.equals(CategoryPage.this.url) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        private void openInstallPage(boolean isAlipay, DialogInterface dialog, int which) {
            // Picks one of two download pages by the flag and opens it with a view intent through
            // the hosting activity.
            Uri uri = Uri.parse(isAlipay ? "https://d.alipay.com" : "https://weixin.qq.com/");
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        // 拦截优酷的intent跳转，微信支付页面带上Referer加载，支付宝链接交给客户端打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intent links containing the listed package name are swallowed: returning true stops
            // the web view from loading them and nothing else is opened.
            String intent_URI_scheme = "intent://";
            if (url.startsWith(intent_URI_scheme) && url.contains("com.youku.phone")) {
                return true;
            }

            String WECHAT_PAY_URL_HEAD = "https://wx.tenpay.com";
            // Payment page URLs with this prefix are reloaded with a Referer header set to the
            // mall origin, then false is returned.
            if (url.startsWith(WECHAT_PAY_URL_HEAD)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://mall.smarthome.example");
                view.loadUrl(url, extraHeaders);
                return false;
            }

            String ALIPAY_URI_SCHEME = "alipays:";
            String ALIPAY_URI_SCHEME2 = "alipay";
            boolean isAlipay;
            // The shorter second prefix also matches everything the first does, so any URL
            // starting with it is treated as a payment client link.
            if (url.startsWith(ALIPAY_URI_SCHEME) || url.startsWith(ALIPAY_URI_SCHEME2)) {
                isAlipay = true;
            } else {
                isAlipay = false;
            }

            if (isAlipay) {
                // Hands the link to an external app; if starting it throws, for example when no
                // app handles the scheme, a dialog offers to open the client's install page
                // instead.
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(getActivity()).setMessage("未检测到" + (isAlipay ? "支付宝" : "微信")
                            + "客户端，请安装后重试。")
                            .setPositiveButton("立即安装", (dialog, which) -> openInstallPage(isAlipay, dialog, which))
                            .setNegativeButton("取消", null)
                            .show();
                }
                // True in both outcomes, so the web view never tries to load the client scheme
                // itself.
                return true;
            }
            return false;
        }
    };

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        private void updateTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title change goes through postRunnable rather than being set directly inside
            // this callback.
            postRunnable(() -> updateTitle(title));

        }
    };
}
