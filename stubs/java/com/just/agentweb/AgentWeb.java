// Stands for AgentWeb 4.x (com.just.agentweb.AgentWeb): a WebView put into a parent view through a builder, with a
// progress bar along its top. Hands on to android.webkit.WebView; only the members the project calls.
package com.just.agentweb;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(CommonBuilder b) {
        webView = new WebView(b.fragment.getContext());
        if (b.settings != null) b.settings.toSetting(webView);
        if (b.securityType == SecurityType.STRICT_CHECK) {
            // strict: no file access and no JavaScript bridge from page content
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        FrameLayout frame = new FrameLayout(webView.getContext());
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        final ProgressBar bar = b.indicator
                ? new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal) : null;
        // The indicator here is the platform's horizontal ProgressBar, 6 pixels tall, not
        // AgentWeb's own indicator view.
        if (bar != null) frame.addView(bar, new FrameLayout.LayoutParams(-1, 6));
        final WebChromeClient chrome = b.chromeClient;
        // Only progress and title reach the given WebChromeClient in this stub, while AgentWeb
        // passes the page's other chrome events on to it as well.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (bar != null) {
                    bar.setProgress(newProgress);
                    bar.setVisibility(newProgress >= 100 ? ViewGroup.GONE : ViewGroup.VISIBLE);
                }
                if (chrome != null) chrome.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (chrome != null) chrome.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(b.viewClient != null ? b.viewClient : new WebViewClient());
        if (b.layoutParams != null) b.parent.addView(frame, b.layoutParams);
        else b.parent.addView(frame);
        lifeCycle = new WebLifeCycle() {
            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override
            public void onResume() {
                webView.onResume();
                webView.resumeTimers();
            }

            @Override
            public void onDestroy() {
                ViewGroup p = (ViewGroup) frame.getParent();
                if (p != null) p.removeView(frame);
                webView.destroy();
            }
        };
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    public static class AgentBuilder {
        private final Fragment fragment;

        AgentBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return new IndicatorBuilder(new CommonBuilder(fragment, parent, lp));
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder common;

        IndicatorBuilder(CommonBuilder common) {
            this.common = common;
        }

        public CommonBuilder useDefaultIndicator() {
            common.indicator = true;
            return common;
        }
    }

    public static class CommonBuilder {
        final Fragment fragment;
        final ViewGroup parent;
        final ViewGroup.LayoutParams layoutParams;
        boolean indicator;
        AgentWebSettingsImpl settings;
        WebChromeClient chromeClient;
        WebViewClient viewClient;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;

        CommonBuilder(Fragment fragment, ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.fragment = fragment;
            this.parent = parent;
            this.layoutParams = lp;
        }

        public CommonBuilder setAgentWebWebSettings(AgentWebSettingsImpl settings) {
            this.settings = settings;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            viewClient = client;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final CommonBuilder builder;
        private AgentWeb agentWeb;

        PreAgentWeb(CommonBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            if (agentWeb == null) agentWeb = new AgentWeb(builder);
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            if (url != null) agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
