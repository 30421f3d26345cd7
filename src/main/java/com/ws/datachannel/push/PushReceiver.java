/*
 * Handles MiPush callbacks. Message content that looks like a JSON object is forwarded to the
 * DataChannel listener hub. A successful register result sets the channel's user id, passes the
 * pending list to unsubscribeList and the subscribed list to subscribeAll, and then reports the
 * connected state; a failed one reports the disconnected state. Other command results update
 * cached fields for the registration id, alias, account, topics and accept-time window, and only
 * when the result code is 0.
 */
package com.ws.datachannel.push;

import android.content.Context;

import com.ws.datachannel.ChannelCallback;
import com.ws.datachannel.DataChannel;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushReceiver extends PushMessageReceiver {

    private static final String TAG = "PushReceiver";

    /**
     * Registration id from the last successful register command; both onReceiveRegisterResult and
     * onCommandResult set it.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;

    /**
     * Topics confirmed by successful subscribe results; getTopics returns a copy, so callers
     * cannot change this set.
     */
    private Set<String> mTopics = new HashSet<>();
    private String mStartTime;
    private String mEndTime;

    /**
     * Looked up on each call, so events go to the hub of the current DataChannel instance.
     */
    private ChannelCallback getPortEvents(){ return DataChannel.getInstance().getListenerHub(); }

    public Set<String>  getTopics(){ return new HashSet<>(mTopics); }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String content = miPushMessage.getContent();

        // Only content that starts with { and ends with } is forwarded; for example, "{}" or
        // "{"a":1}" is passed on, while "hello" or "[1]" is dropped.
        if(content!=null && content.length()>=2 && content.startsWith("{") && content.endsWith("}")) {
            getPortEvents().onMessage(content);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        String content = miPushMessage.getContent();

        // Pass-through messages get the same JSON-object check as notification messages.
        if(content!=null && content.length()>=2 && content.startsWith("{") && content.endsWith("}")) {
            getPortEvents().onMessage(content);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();

        // First command argument, or null when the list is missing or empty; for register, it
        // holds the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 is treated as success; any other code reports the channel as
            // disconnected.
            if (miPushCommandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
                DataChannel agent = DataChannel.getInstance();
                agent.setUserId(mRegId);
                // After a successful registration, pending and subscribed entries are passed to
                // the subscribe calls before the state change is reported.
                agent.unsubscribeList(agent.listPending());
                // Runs after the pending list has gone to unsubscribeList, and
                // onStateChanged(true) fires only after both calls return.
                agent.subscribeAll((Collection) agent.listSubscribed());
                DataChannel.getInstance().getListenerHub().onStateChanged(true);
            } else {
                DataChannel.getInstance().getListenerHub().onStateChanged(false);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();

        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Missing arguments become null, so a command with a single argument leaves cmdArg2 null.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // Here register only records the id and user id; the list replay and the state report
        // happen in onReceiveRegisterResult.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
                DataChannel.getInstance().setUserId(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            // Each branch changes state only on result code 0; a failed command leaves the earlier
            // value in place.
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = null;
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAccount = null;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                // The set ignores duplicates, so repeated successful subscribes to one topic leave
                // a single entry.
                mTopics.add(cmdArg1);
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopics.remove(cmdArg1);
            }

        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                // accept-time carries two arguments, taken as start and then end.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }
}
