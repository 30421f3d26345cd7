package com.ws.datachannel.push;

import java.util.List;

/**
 * A common contract for push back ends; the type parameter ties each registry to its own options
 * class.
 */
public interface PushRegistry<I extends PushOptions> {
    List<String> getTopics();

    void addAlias(String key);

    List<String> getAliases();

    void addTopic(String topic);

    void removeAlias(String key);

    void removeTopic(String topic);
}
