/*
 * Subscribes the device to a push channel named after the current account id, and can later
 * unsubscribe from it. init must run first because it sets both the context and the channel.
 */
package com.dalvatix.lincom.chat.service;

import android.content.Context;

import com.avos.avoscloud.PushService;
import com.dalvatix.lincom.ui.MainActivity;
import com.dalvatix.lincom.utils.Constant;

/**
 * 推送频道：订阅当前帐号的频道，AddFriendReceiver 只处理这个频道的推送
 */
public class PushManager {
    private static PushManager instance;
    private Context context;
    private String channel;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        channel = Constant.AccountId;
        PushService.subscribe(context, channel, MainActivity.class);
    }

    /**
     * Clearing channel turns repeated calls into no-ops until init subscribes again.
     */
    public void unsubscribeCurrentUserChannel() {
        if (channel != null) {
            PushService.unsubscribe(context, channel);
            channel = null;
        }
    }
}
