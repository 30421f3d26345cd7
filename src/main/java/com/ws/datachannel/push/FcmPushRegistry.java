/*
 * Maps alias and topic registration onto Firebase topic subscriptions, while keeping local lists
 * of the names added. init turns on auto-init and starts an asynchronous token lookup whose result
 * lands in the static token field, which FCMService also writes on token refresh. An alias becomes
 * the topic "g." plus HexUtil.toHex of the name's bytes, and a topic becomes "t." plus the same
 * encoding. Removal drops the local entry and unsubscribes the matching topic.
 */
package com.ws.datachannel.push;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvetec.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class FcmPushRegistry implements PushRegistry<FcmPushRegistry.FcmOptions> {

    /**
     * Package-visible so FCMService can set it; null until init's lookup or onNewToken supplies a
     * value.
     */
    static String token;

    private static final String TAG = "c";

    private ArrayList<String> aliases;
    private ArrayList<String> topics;

    public FcmPushRegistry() {
        aliases = new ArrayList<>();
        topics = new ArrayList<>();
    }

    /**
     * Completion handler for the lookup started in init; a failed task or a null result leaves the
     * previous token unchanged.
     */
    private static void onTokenResult(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            return;
        }
        InstanceIdResult result = task.getResult();
        if (result == null) {
            return;
        }
        token = result.getToken();
    }

    public static class FcmOptions implements PushOptions {
    }

    private static String hashTopic(String topic){
        return HexUtil.toHex(topic.getBytes());
    }

    @Override
    public List<String> getTopics(){ return new ArrayList<>(topics);  }

    public void init(FcmOptions option){
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Returns before the token is known; onTokenResult fills it in later from the listener
        // callback.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onTokenResult(task));
    }

    @Override
    public void addAlias(String alias) {
        // The local list holds each alias once, but the Firebase subscribe call is issued on every
        // call, duplicates included.
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        FirebaseMessaging.getInstance().subscribeToTopic("g." + hashTopic(alias));
    }

    @Override
    public List<String> getAliases() {
        return new ArrayList<>(aliases);
    }

    @Override
    public void addTopic(String topic) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        FirebaseMessaging.getInstance().subscribeToTopic("t." + hashTopic(topic));
    }

    @Override
    public void removeAlias(String alias) {
        // An alias that was never added still gets its unsubscribe call.
        aliases.remove(alias);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("g." + hashTopic(alias));
    }

    @Override
    public void removeTopic(String topic) {
        topics.remove(topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("t." + hashTopic(topic));
    }
}
