// Stand-in for LeanCloud IM v2 AVIMConversationQuery: finds conversations of the in-process store by id, attribute or members.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> conditions = new HashMap<>();
    private final List<String> members = new ArrayList<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /**
     * key is "objectId" (the conversation id) or "attr." followed by an attribute name.
     */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public AVIMConversationQuery containsMembers(List<String> memberIds) {
        members.addAll(memberIds);
        return this;
    }

    /**
     * Searches only the in-process store, not LeanCloud's server, so only conversations created in
     * this process are found.
     */
    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final AVIMException e = client.isOpen() ? null : new AVIMException("client " + client.getClientId() + " is not open");
        final List<AVIMConversation> found = new ArrayList<>();
        if (e == null) {
            for (AVIMConversation.Data data : AVIMConversation.store.values()) {
                boolean match = data.members.containsAll(members);
                for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                    String key = condition.getKey();
                    Object value = key.equals("objectId") ? data.id : data.attributes.get(key.substring("attr.".length()));
                    match &= Objects.equals(value, condition.getValue());
                }
                if (match) {
                    found.add(client.conversation(data));
                }
            }
        }
        AVIMClient.post(() -> callback.done(found, e));
    }
}
