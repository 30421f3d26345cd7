/*
 * Listener base class whose callbacks do nothing; subclasses override only the events they need.
 */
package com.ws.datachannel;

import org.json.JSONObject;

public class MessageListener {

    public void onJsonMessage(JSONObject json) {
    }

    public void onStateChanged(boolean bState) {
    }
}
