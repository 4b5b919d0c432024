/*
 * Singleton that owns the current user's chat client and routes incoming messages.
 * setupManagerWithUserId must run before openClient, because the client is looked up by selfId.
 * openClient registers messageHandler before it opens the client. For each message the handler
 * caches the conversation and, unless that conversation is the open room, raises its unread count
 * and asks the adapter for a notification. It then posts RefreshNewMessgeDotEvent, so open screens
 * can reload. The adapter is set once by AppContext and is also used to cache user profiles.
 */
package com.dalvatix.lincom.chat.control;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.dalvatix.lincom.app.AppContext;
import com.dalvatix.lincom.chat.model.Room;
import com.dalvatix.lincom.chat.model.RoomsTable;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.event.RefreshNewMessgeDotEvent;
import com.dalvatix.lincom.utils.Constant;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 当前用户的聊天客户端：打开关闭、未读数和新消息通知
 */
public class ChatManager {
    /**
     * queryMessages fetches at most this many recent messages.
     */
    private static final int HISTORY_LIMIT = 100;
    /**
     * Created lazily; getInstance is synchronized, so only one instance is ever made.
     */
    private static ChatManager instance;

    private String selfId;
    private ChatManagerAdapter chatManagerAdapter;
    /**
     * Unread counts per conversation id, raised by the handler and cleared by
     * ChatActivity.enterRoom.
     */
    private RoomsTable roomsTable = new RoomsTable();

    private AVIMTypedMessageHandler messageHandler = new AVIMTypedMessageHandler() {
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            // 同一进程里别的用户的客户端收到的消息与当前用户无关；黑名单用户的消息不提醒
            if (!client.getClientId().equals(selfId) || CacheService.isBlackUser(message.getFrom())) {
                return;
            }
            String convid = conversation.getConversationId();
            // The cache is how ConversationBaseActivity later finds this conversation by id.
            CacheService.cachedConvs.put(convid, conversation);
            Room current = Constant.currentOpRoom;
            // With room c1 open, a message in c2 raises c2's unread count and notifies; a message
            // in c1 does neither.
            if (current == null || !current.getConversation().getConversationId().equals(convid)) {
                roomsTable.increaseUnreadCount(convid);
                chatManagerAdapter.shouldShowNotification(AppContext.ctx, selfId, conversation, message);
            }
            // The event is posted even for the open room, which is how ChatActivity reloads its
            // messages.
            EventBus.getDefault().post(new RefreshNewMessgeDotEvent(convid));
        }
    };

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void setChatManagerAdapter(ChatManagerAdapter chatManagerAdapter) {
        this.chatManagerAdapter = chatManagerAdapter;
    }

    public void setupManagerWithUserId(String userId) {
        this.selfId = userId;
    }

    public String getSelfId() {
        return selfId;
    }

    /**
     * The client is looked up by id on each call rather than stored.
     */
    public AVIMClient getImClient() {
        return AVIMClient.getInstance(selfId);
    }

    public void openClient(AVIMClientCallback callback) {
        // The handler is registered before open so that messages arriving once the client opens
        // are handled.
        AVIMMessageManager.registerDefaultMessageHandler(messageHandler);
        getImClient().open(callback);
    }

    public void closeWithCallback(AVIMClientCallback callback) {
        getImClient().close(callback);
    }

    public RoomsTable getRoomsTable() {
        return roomsTable;
    }

    /**
     * 会话最近的消息，按时间先后
     */
    public void queryMessages(AVIMConversation conv, final AVIMTypedMessagesArrayCallback callback) {
        conv.queryMessages(HISTORY_LIMIT, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMTypedMessage> messages, AVIMException e) {
                // The messages and the error are passed through unchanged.
                callback.done(messages, e);
            }
        });
    }

    /**
     * 缓存这些用户的资料，取到后发出 RefreshMsgNameEvent
     */
    public void cacheUsers(List<String> userIds) {
        // Failures are printed and swallowed, so the caller goes on and names stay as raw ids.
        try {
            chatManagerAdapter.cacheUserInfoByIdsInBackground(userIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
