// Stands for AgentWeb's com.just.agentweb.AgentWebSettingsImpl: the default WebView settings (JavaScript, DOM
// storage, wide viewport, zoom without on-screen buttons).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AgentWebSettingsImpl {
    public AgentWebSettingsImpl toSetting(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        return this;
    }
}
