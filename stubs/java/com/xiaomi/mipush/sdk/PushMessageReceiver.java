// Stands for MiPush (com.xiaomi.mipush.sdk.PushMessageReceiver), plain stand-in: a BroadcastReceiver (declare the
// subclass in the manifest for action com.xiaomi.mipush.RECEIVE_MESSAGE) that turns MiPushClient's broadcasts into
// the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_MESSAGE = "message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        // Only MiPushClient's command replies reach this stub, so the MiPushMessage branch runs
        // only for a broadcast sent elsewhere; the library delivers pushed messages from its push
        // service.
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) message;
            if ("register".equals(cmd.getCommand())) onReceiveRegisterResult(context, cmd);
            onCommandResult(context, cmd);
        } else if (message instanceof MiPushMessage) {
            if ("notification".equals(kind)) onNotificationMessageArrived(context, (MiPushMessage) message);
            else if ("clicked".equals(kind)) onNotificationMessageClicked(context, (MiPushMessage) message);
            else onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
