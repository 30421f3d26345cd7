// Stands for MiPush (com.xiaomi.mipush.sdk.MiPushClient), a plain stand-in with no push service behind it: it keeps
// this app's registration, aliases and topics, and answers each command with a result broadcast to the app's
// PushMessageReceiver, as the service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * regId is made locally on first call and kept only in this process's memory, whereas MiPush gets
 * it from its push service.
 */
public class MiPushClient {
    private static final Set<String> aliases = ConcurrentHashMap.newKeySet();
    private static final Set<String> topics = ConcurrentHashMap.newKeySet();
    private static volatile String regId;

    private static void reply(Context context, String command, String... args) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, "command");
        // The result code is always 0, so every command succeeds here, unlike the real service.
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage(command, Arrays.asList(args), 0));
        context.sendBroadcast(intent);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) regId = UUID.randomUUID().toString().replace("-", "");
        reply(context, "register", regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        reply(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        reply(context, "unset-alias", alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        reply(context, "subscribe-topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        reply(context, "unsubscibe-topic", topic);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }
}
