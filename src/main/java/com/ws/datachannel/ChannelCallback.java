package com.ws.datachannel;

public class ChannelCallback {
    private static String tag = "b";

    public void onStateChanged(boolean bState) {
    }

    // a null message counts as already handled
    public boolean onMessage(String strJson) {
        return strJson == null;
    }
}
