// Stands for MiPush (com.xiaomi.mipush.sdk.MiPushMessage), plain stand-in: a pushed message's content.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
