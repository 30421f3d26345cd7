/*
 * Receives Firebase Cloud Messaging callbacks: a data message with a "body" entry is forwarded as
 * text to the DataChannel listener hub, and each new token is stored in FcmPushRegistry's static
 * token field.
 */
package com.ws.datachannel.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ws.datachannel.DataChannel;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // A message with no data, or with no "body" key, is dropped.
        if (data != null && data.size() > 0) {
            String text = data.get("body");
            if (text != null) {
                DataChannel.getInstance().getListenerHub().onMessage(text);
            }
        }

        message.getData();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        FcmPushRegistry.token = s;
    }
}
