/*
 * Concrete chat screen that handles message taps for ChatActivity. go opens it for a known
 * conversation id. chatByUserId first fetches the single conversation with a user, creating it if
 * there is none, and then calls go. Image taps open the image browser, and location taps show the
 * message text.
 */
package com.dalvatix.lincom.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.dalvatix.lincom.chat.service.ConversationManager;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 聊天界面的入口：按会话id或对方用户id打开，点图片消息看大图
 */
public class ChatRoomActivity extends ChatActivity implements ChatActivityEventListener {

    public static void go(Context from, String convid) {
        Intent intent = new Intent(from, ChatRoomActivity.class);
        intent.putExtra("convid", convid);
        from.startActivity(intent);
    }

    /**
     * 打开与该用户的单聊，没有就先建一个
     */
    public static void chatByUserId(final Activity from, String userId) {
        // The answer comes back asynchronously, so from must still be able to start an activity
        // when it arrives.
        ConversationManager.getInstance().fetchSingleConversation(userId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (e != null) {
                    ViewInject.toast(e.getMessage());
                } else {
                    // Only the id is passed on; the new screen looks the conversation up again
                    // through ConversationManager.
                    go(from, conversation.getConversationId());
                }
            }
        });
    }

    @Override
    public void onAddLocationButtonClicked(View v) {
        // 这个界面没有发送位置的按钮
    }

    @Override
    public void onImageMessageViewClicked(AVIMImageMessage imageMessage, String url) {
        // The image browser is given the image's file URL.
        ImageBrowserActivity.go(aty, null, url);
    }

    @Override
    public void onLocationMessageViewClicked(AVIMLocationMessage locationMessage) {
        // A location tap shows only the message's text, not a map.
        ViewInject.toast(locationMessage.getText());
    }
}
