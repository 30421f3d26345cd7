/*
 * Routes incoming data-channel messages to listeners and manages push topics and aliases through
 * one shared instance. Incoming JSON strings enter through the static callback returned by
 * getListenerHub. They are checked for the v, uri and method keys and then handed to every
 * MessageListener registered with addListener. Topic and alias operations delegate to the
 * PushRegistry chosen in setPushChannel, so setPushChannel must run first or these calls throw
 * NullPointerException.
 */
package com.ws.datachannel;

import android.app.Application;
import android.content.Context;

import com.dalvetec.utils.CallbackList;
import com.ws.datachannel.push.FcmPushRegistry;
import com.ws.datachannel.push.MiPushRegistry;
import com.ws.datachannel.push.PushOptions;
import com.ws.datachannel.push.PushRegistry;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataChannel {
    @SuppressWarnings("unused")
    private static String tag = "a";

    private static WeakReference<Application> appRef = null;

    /**
     * instance is initialized before channelCallback. The callback dereferences instance only when
     * a message or state change arrives, and by then both fields are set.
     */
    private static DataChannel instance = new DataChannel();
    private static ChannelCallback channelCallback
            = new ChannelCallback() {
        private static void dispatchJson(final JSONObject json, MessageListener lsnr) {
            lsnr.onJsonMessage(json);
        }

        private static void dispatchState(boolean bState, MessageListener lsnr) {
            lsnr.onStateChanged(bState);
        }

        @Override
        public void onStateChanged(boolean bState) {
            // Forwards the new state to each listener held in channelHolder.
            instance.channelHolder.dispatch(lsnr -> {
                dispatchState(bState, lsnr);
            });
        }

        @Override
        public boolean onMessage(String strJson) {
            // A null message is reported as handled without parsing, following the base
            // ChannelCallback rule.
            if (super.onMessage(strJson)) {
                return true;
            }

            try {
                JSONObject json = new JSONObject(strJson);

                // getString throws JSONException when a key is missing, and the catch below turns
                // that into false. For example, {"v":"1","uri":"/x","method":"get"} reaches the
                // listeners, while {"uri":"/x"} returns false.
                String v = json.getString("v");
                String uri = json.getString("uri");
                String method = json.getString("method");
                if ((v == null) || (uri == null) || (method == null)) {
                    return false;
                }

                instance.channelHolder.dispatch(lsnr -> {
                    dispatchJson(json, lsnr);
                });
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    private ChannelPreferences channelPreferences;

    private String accessToken = null;
    private String userId;

    public final CallbackList<MessageListener> channelHolder
            = new CallbackList<>();
    private PushRegistry<? extends PushOptions> pushChannel = null;

    private DataChannel() {
    }

    public static DataChannel getInstance() {
        return instance;
    }

    public void startChannels(Context context) {
        // delete all topics and aliases
        List<String> topics = this.listSubscribed();
        if (topics != null) {
            for (String item : topics) {
                this.removeTopic(item);
            }
        }

        List<String> aliases = this.listPending();
        if (aliases != null) {
            for (String alias : aliases) {
                this.removeAlias(alias);
            }
        }
    }

    public void setPushChannel(Context context, PushOptions options) {
        // The registry type is chosen from the runtime class of options. Any other PushOptions
        // subtype throws IllegalArgumentException before pushChannel is assigned, which leaves the
        // previous channel in place.
        this.channelPreferences = new ChannelPreferences(context);

        PushRegistry<? extends PushOptions> preChannel = pushChannel;
        PushRegistry<? extends PushOptions> newChannel;
        if (options instanceof MiPushRegistry.MiPushOptions) {
            MiPushRegistry miChannel = new MiPushRegistry();
            miChannel.init((MiPushRegistry.MiPushOptions) options);
            newChannel = miChannel;
        }
        else if (options instanceof FcmPushRegistry.FcmOptions) {
            FcmPushRegistry fcmChannel = new FcmPushRegistry();
            fcmChannel.init((FcmPushRegistry.FcmOptions) options);
            newChannel = fcmChannel;
        }
        else {
            throw new IllegalArgumentException("This push channel has not been implemented yet");
        }
        pushChannel = newChannel;
    }

    public void addListener(MessageListener lsnr) {
        // Null is refused with IllegalArgumentException. Listeners added here receive every
        // dispatched JSON message and state change.
        if (lsnr == null) {
            throw new IllegalArgumentException("Cannot Port.addLsnr with null lsnr!");
        }
        else channelHolder.add(lsnr);
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    /**
     * Subscribes to every topic passed; a null collection throws.
     */
    public void subscribeAll(Collection<String> topics) {
        for(String topic: topics) {
            addTopic(topic);
        }
    }
    /**
     * Adds each alias in the list through addAlias; a null list is ignored.
     */
    public void unsubscribeList(List<String> aliases) {
        if(aliases != null) {
            for(String alias: aliases) {
                addAlias(alias);
            }
        }
    }
    /**
     * Adds each topic in the array; a null array throws NullPointerException.
     */
    public void unsubscribeArray(String[] topics) {
        for(String topic: topics) {
            addTopic(topic);
        }
    }

    public void resubscribe() {
        // Removes every alias the push channel currently reports; a null or empty list does
        // nothing.
        List<String> aliases = pushChannel.getAliases();
        if(aliases != null) {
            if(!aliases.isEmpty())
                for(String alias: aliases) {
                    removeAlias(alias);
                }
        }
    }

    public void addAlias(String alias) {
        pushChannel.addAlias(alias);
    }

    /**
     * Removes each topic in the array; a null array throws NullPointerException.
     */
    public void removeTopicArray(String[] topics) {
        for(String topic: topics) {
            removeTopic(topic);
        }
    }

    public List<String> listSubscribed() {
        return pushChannel.getTopics();
    }

    public void addTopic(String topic) {
        pushChannel.addTopic(topic);
    }

    public List<String> listPending() {
        return pushChannel.getAliases();
    }

    public void removeAlias(String alias) {
        pushChannel.removeAlias(alias);
    }

    public ChannelCallback getListenerHub() {
        return channelCallback;
    }

    public void removeTopic(String topic) {
        pushChannel.removeTopic(topic);
    }

    public void clearAccessToken() {
        accessToken = null;
    }

    public void setAccessToken(String token) {
        // Null is refused; clearAccessToken is the way to drop the token.
        if (token == null) {
            throw new IllegalArgumentException("Cannot Port.setAccessToken because accessToken == null!");
        }
        else accessToken = token;
    }
}
