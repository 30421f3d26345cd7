/*
 * Implements PushRegistry over the MiPush client, which takes alias and topic names as they are.
 * init must run first: it stores the application as the context that every later client call uses,
 * and starts registration. Local lists record what this instance asked for. The getters merge
 * these lists into what the client reports, so names whose subscription is not yet reflected by
 * the client still appear.
 */
package com.ws.datachannel.push;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class MiPushRegistry implements PushRegistry<MiPushRegistry.MiPushOptions> {

    private ArrayList<String> aliases;
    private ArrayList<String> topics;
    /**
     * Null until init runs; every MiPushClient call here passes it.
     */
    private Context context;

    public MiPushRegistry() {
        aliases = new ArrayList<>();
        topics = new ArrayList<>();
    }

    public static class MiPushOptions implements PushOptions {
        public String appId;
        public String appKey;
        public Application application;

        public MiPushOptions(String key, String id, Application app){
            appId = key;
            appKey = id;
            application = app;
        }
    }

    @Override
    public List<String> getTopics(){
        // Starts from the client's topic list and appends each local topic it lacks; for example,
        // client [a] and local [a, b] give [a, b].
        List<String> tops = MiPushClient.getAllTopic(context);

        // append locally added topics
        for(int i=0; i<topics.size(); i++){
            String topic = topics.get(i);
            if( tops.contains( topic )==false ){
                tops.add( topic );
            }
        }

        return tops;
    }

    public void init(MiPushOptions option){
        context = option.application;

        MiPushClient.registerPush( option.application, option.appId, option.appKey );
    }

    @Override
    public void addAlias(String alias) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public List<String> getAliases() {
        // Same merge as getTopics: client aliases first, then local aliases not already present.
        List<String> als = MiPushClient.getAllAlias(context);

        // append locally added aliases
        for(int i=0; i<aliases.size(); i++){
            String alias = aliases.get(i);
            if( als.contains( alias )==false ){
                als.add( alias );
            }
        }

        return als;
    }

    @Override
    public void addTopic(String topic) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        MiPushClient.subscribe(context, topic, null);
    }

    @Override
    public void removeAlias(String alias) {
        // Removes the alias locally and asks the client to unset it, even when it was never in the
        // local list.
        aliases.remove(alias);
        MiPushClient.unsetAlias(context, alias, null);
    }

    @Override
    public void removeTopic(String topic) {
        topics.remove(topic);
        MiPushClient.unsubscribe(context, topic, null);
    }
}
