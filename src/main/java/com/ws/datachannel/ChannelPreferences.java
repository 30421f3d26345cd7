/*
 * Opens the app's private SharedPreferences file named config from the given Context.
 */
package com.ws.datachannel;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelPreferences {
    private SharedPreferences preferences;
    public ChannelPreferences(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
