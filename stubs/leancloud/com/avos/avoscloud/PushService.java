// Stand-in for LeanCloud's com.avos.avoscloud.PushService: the subscribed push channels, kept in memory.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushService {
    private static final Map<String, Class<? extends Activity>> channels = new HashMap<>();

    /**
     * Only records the pair in memory; LeanCloud also registers the channel for pushes that open
     * cls.
     */
    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }
}
