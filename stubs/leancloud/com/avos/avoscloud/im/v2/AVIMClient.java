// Stand-in for LeanCloud IM v2 AVIMClient: one client per user id, all sharing the in-process conversation store.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> clients = new HashMap<>();

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        return clients.computeIfAbsent(clientId, AVIMClient::new);
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Always succeeds here, even with no network; LeanCloud's open connects to its server and can
     * report an error.
     */
    public void open(final AVIMClientCallback callback) {
        open = true;
        post(() -> {
            if (callback != null) {
                callback.done(this, null);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        post(() -> {
            if (callback != null) {
                callback.done(this, null);
            }
        });
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMException e = open ? null : new AVIMException("client " + clientId + " is not open");
        AVIMConversation conversation = null;
        if (e == null) {
            AVIMConversation.Data data = new AVIMConversation.Data(clientId, name);
            for (String member : members) {
                if (!data.members.contains(member)) {
                    data.members.add(member);
                }
            }
            data.attributes.putAll(attributes);
            AVIMConversation.store.put(data.id, data);
            conversation = conversation(data);
        }
        final AVIMConversation created = conversation;
        post(() -> callback.done(created, e));
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    boolean isOpen() {
        return open;
    }

    synchronized AVIMConversation conversation(AVIMConversation.Data data) {
        return conversations.computeIfAbsent(data.id, id -> new AVIMConversation(this, data));
    }

    static synchronized AVIMClient opened(String clientId) {
        AVIMClient client = clients.get(clientId);
        return client != null && client.open ? client : null;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
