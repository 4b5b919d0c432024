/*
 * Finds, creates and extends AVIM conversations for the client held by ChatManager, and records
 * every conversation it obtains in CacheService.cachedConvs so that findConversation can answer
 * later lookups without a query. Lookups go through findFirst, which returns the first match,
 * creates a single chat when it is given members, or reports an error. All creation goes through
 * createConversation, which tags the conversation type. Changes are announced on EventBus, and the
 * members of new or extended groups are posted to the app server.
 */
package com.dalvatix.lincom.chat.service;

import android.app.Activity;

import com.android.volley.Response;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalvatix.lincom.chat.ChatRoomActivity;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.control.ConversationHelper;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.service.event.MsgFragmentRefreshEvent;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 查找、创建会话，给会话加成员，并通知会话的变化
 */
public class ConversationManager {
    /**
     * Created lazily by getInstance; because the getter is synchronized, two threads cannot create
     * separate instances.
     */
    private static ConversationManager instance;

    /**
     * 会话成员或名称变了，ConversationBaseActivity 收到后调用 onConvChanged
     */
    public static class ConvChangedEvent {
        private AVIMConversation conv;

        public ConvChangedEvent(AVIMConversation conv) {
            this.conv = conv;
        }

        public AVIMConversation getConv() {
            return conv;
        }
    }

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /**
     * ConvChangedEvent is always posted; MsgFragmentRefreshEvent follows only when refreshRooms is
     * true, so the conversation list can refresh as well.
     */
    public void postConvChanged(AVIMConversation conv, boolean refreshRooms) {
        EventBus.getDefault().post(new ConvChangedEvent(conv));
        if (refreshRooms) {
            EventBus.getDefault().post(new MsgFragmentRefreshEvent());
        }
    }

    /**
     * 当前用户所在的全部会话
     */
    public void findConversations(final AVIMConversationQueryCallback callback) {
        // Matches every conversation whose members include the current user's id.
        AVIMConversationQuery query = ChatManager.getInstance().getImClient().getQuery();
        query.containsMembers(Arrays.asList(ChatManager.getInstance().getSelfId()));
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // Only a successful result is cached. The callback receives the result and the
                // error in either case, so callers must check e themselves.
                if (e == null) {
                    for (AVIMConversation conv : conversations) {
                        CacheService.cachedConvs.put(conv.getConversationId(), conv);
                    }
                }
                callback.done(conversations, e);
            }
        });
    }

    public void findConversation(String convid, AVIMConversationCreatedCallback callback) {
        // A cache hit calls back synchronously without any query; only a miss queries by objectId.
        AVIMConversation conv = CacheService.cachedConvs.get(convid);
        if (conv != null) {
            callback.done(conv, null);
            return;
        }
        AVIMConversationQuery query = ChatManager.getInstance().getImClient().getQuery();
        query.whereEqualTo("objectId", convid);
        // Because members is null, a miss is reported as an error and no conversation is created.
        findFirst(query, null, callback);
    }

    /**
     * 与该用户的单聊，没有就新建
     */
    public void fetchSingleConversation(String userId, AVIMConversationCreatedCallback callback) {
        // The current user and the target form the members list, which serves both as the query
        // filter and, on a miss, as the members of the new single chat.
        List<String> members = Arrays.asList(ChatManager.getInstance().getSelfId(), userId);
        AVIMConversationQuery query = ChatManager.getInstance().getImClient().getQuery();
        query.containsMembers(members);
        query.whereEqualTo(ConversationType.ATTR_TYPE_KEY, ConversationType.Single.getValue());
        findFirst(query, members, callback);
    }

    /**
     * 把选中的成员加入群聊；单聊则与这些成员另建一个会诊群并打开它
     */
    public void addMembers(final Activity from, final AVIMConversation conv, List<String> members, String name) {
        // For a single chat, conv is left unchanged and a new Group conversation is created from
        // the given members list, not from conv's members.
        if (ConversationHelper.typeOfConversation(conv) == ConversationType.Single) {
            createConversation(members, name, ConversationType.Group, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation group, AVIMException e) {
                    if (e != null) {
                        ViewInject.toast(e.getMessage());
                        return;
                    }
                    // On success the new group's members go to the server, then its chat room
                    // opens and the calling activity finishes. On error only a toast is shown.
                    postMembers(group);
                    ChatRoomActivity.go(from, group.getConversationId());
                    from.finish();
                }
            });
        } else {
            // Group chats grow in place, and name is unused on this path.
            conv.addMembers(members, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e != null) {
                        ViewInject.toast(e.getMessage());
                        return;
                    }
                    postMembers(conv);
                    // After a successful add, users for all members are cached and the change is
                    // posted with refreshRooms true, so both the chat screen and the conversation
                    // list refresh.
                    ChatManager.getInstance().cacheUsers(conv.getMembers());
                    postConvChanged(conv, true);
                }
            });
        }
    }

    /**
     * 查询结果的第一个会话；没有结果时，若给了成员就用它们新建单聊，否则报错
     */
    private void findFirst(AVIMConversationQuery query, final List<String> members, final AVIMConversationCreatedCallback callback) {
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // Example: a lookup by an unknown objectId with null members gets an empty list
                // and ends in the "conversation missing" error, while a lookup with members
                // creates a Single conversation with an empty name. When several conversations
                // match, only the first is cached and returned.
                if (e != null) {
                    callback.done(null, e);
                } else if (!conversations.isEmpty()) {
                    CacheService.cachedConvs.put(conversations.get(0).getConversationId(), conversations.get(0));
                    callback.done(conversations.get(0), null);
                } else if (members != null) {
                    createConversation(members, "", ConversationType.Single, callback);
                } else {
                    callback.done(null, new AVIMException("会话不存在"));
                }
            }
        });
    }

    private void createConversation(List<String> members, String name, ConversationType type,
                                    final AVIMConversationCreatedCallback callback) {
        Map<String, Object> attributes = new HashMap<>();
        // The type is stored in the attributes under ConversationType.TYPE_KEY. The conversation
        // is cached only when creation succeeds, but the callback always receives conv and e.
        attributes.put(ConversationType.TYPE_KEY, type.getValue());
        ChatManager.getInstance().getImClient().createConversation(members, name, attributes, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conv, AVIMException e) {
                if (e == null) {
                    CacheService.cachedConvs.put(conv.getConversationId(), conv);
                }
                callback.done(conv, e);
            }
        });
    }

    /**
     * 把会话的成员告诉服务器
     */
    private void postMembers(AVIMConversation conv) {
        // The body carries all current members and the conversation id. A JSONException is only
        // printed, and the reply is only logged, so failures never reach the caller.
        JSONObject value = new JSONObject();
        try {
            value.put("members", new JSONArray(conv.getMembers()));
            value.put("convId", conv.getConversationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.MULTI_CONV, value, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KJLoger.debug("log:" + response.toString());
            }
        }, null, null);
    }
}
