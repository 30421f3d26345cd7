// Stands for AgentWeb's com.just.agentweb.WebLifeCycle: passes the page's lifecycle to the WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onPause();

    void onResume();

    void onDestroy();
}
