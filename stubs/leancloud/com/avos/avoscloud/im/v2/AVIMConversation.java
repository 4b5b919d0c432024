// Stand-in for LeanCloud IM v2 AVIMConversation: one client's handle on a conversation of the in-process store.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {
    static final Map<String, Data> store = new LinkedHashMap<>();

    static class Data {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String creator;
        String name;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMTypedMessage> messages = new ArrayList<>();

        Data(String creator, String name) {
            this.creator = creator;
            this.name = name;
            members.add(creator);
        }
    }

    private final AVIMClient client;
    final Data data;
    // changes made here that updateInfoInBackground has not stored yet
    private String name;
    private final Map<String, Object> attributes = new HashMap<>();

    AVIMConversation(AVIMClient client, Data data) {
        this.client = client;
        this.data = data;
    }

    public String getConversationId() {
        return data.id;
    }

    public String getCreator() {
        return data.creator;
    }

    public List<String> getMembers() {
        return new ArrayList<>(data.members);
    }

    public String getName() {
        return name != null ? name : data.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getAttribute(String key) {
        return attributes.containsKey(key) ? attributes.get(key) : data.attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public AVIMTypedMessage getLastMessage() {
        return data.messages.isEmpty() ? null : data.messages.get(data.messages.size() - 1);
    }

    /**
     * Stores the name and attributes only in the shared in-process data, unlike LeanCloud, which
     * saves them on its server.
     */
    public void updateInfoInBackground(AVIMConversationCallback callback) {
        AVIMException e = check();
        if (e == null) {
            if (name != null) {
                data.name = name;
                name = null;
            }
            data.attributes.putAll(attributes);
            attributes.clear();
        }
        done(callback, e);
    }

    public void addMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException e = check();
        if (e == null) {
            for (String member : memberIds) {
                if (!data.members.contains(member)) {
                    data.members.add(member);
                }
            }
        }
        done(callback, e);
    }

    public void kickMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException e = check();
        if (e == null) {
            data.members.removeAll(memberIds);
        }
        done(callback, e);
    }

    public void quit(AVIMConversationCallback callback) {
        AVIMException e = check();
        if (e == null) {
            data.members.remove(client.getClientId());
        }
        done(callback, e);
    }

    /**
     * Delivers only to members whose client is open in this process, through the registered
     * handler; LeanCloud sends through its server, so members on other devices receive it too.
     */
    public void sendMessage(final AVIMTypedMessage message, AVIMConversationCallback callback) {
        AVIMException e = check();
        done(callback, e);
        if (e != null) {
            return;
        }
        message.from = client.getClientId();
        message.timestamp = System.currentTimeMillis();
        data.messages.add(message);
        for (String member : data.members) {
            final AVIMClient receiver = AVIMClient.opened(member);
            if (receiver != null && receiver != client) {
                AVIMClient.post(() -> {
                    if (AVIMMessageManager.handler != null) {
                        AVIMMessageManager.handler.onMessage(message, receiver.conversation(data), receiver);
                    }
                });
            }
        }
    }

    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException e = check();
        final List<AVIMTypedMessage> messages = e != null ? null
                : new ArrayList<>(data.messages.subList(Math.max(0, data.messages.size() - limit), data.messages.size()));
        AVIMClient.post(() -> callback.done(messages, e));
    }

    private AVIMException check() {
        if (!client.isOpen()) {
            return new AVIMException("client " + client.getClientId() + " is not open");
        }
        if (!data.members.contains(client.getClientId())) {
            return new AVIMException("client " + client.getClientId() + " is not a member of this conversation");
        }
        return null;
    }

    private static void done(final AVIMConversationCallback callback, final AVIMException e) {
        AVIMClient.post(() -> callback.done(e));
    }
}
