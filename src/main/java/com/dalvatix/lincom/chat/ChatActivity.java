/*
 * Chat screen for the conversation whose id arrives in the "convid" extra. initWidget builds the
 * views and asks ConversationManager for the conversation. When it arrives, the callback sets the
 * title, marks the room as open, caches the members' profiles and loads the latest messages. While
 * the screen is resumed, Constant.currentOpRoom names this conversation, so ChatManager neither
 * counts unread messages nor notifies for it. EventBus events reload messages when new ones
 * arrive, redraw names after member profiles are cached, and close the screen when the member
 * screen reports the conversation gone.
 */
package com.dalvatix.lincom.chat;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.control.AVIMTypedMessagesArrayCallback;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.control.ConversationHelper;
import com.dalvatix.lincom.chat.control.MessageHelper;
import com.dalvatix.lincom.chat.conversation.ConversationDetailActivity;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.model.Room;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.ConversationManager;
import com.dalvatix.lincom.chat.service.event.FinishEvent;
import com.dalvatix.lincom.chat.service.event.RefreshMsgNameEvent;
import com.dalvatix.lincom.chat.service.event.RefreshNewMessgeDotEvent;
import com.dalvatix.lincom.domain.UserInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.DateUtil;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 聊天界面：显示 "convid" 会话的消息，发送文字，右上角进入成员界面
 */
public class ChatActivity extends KJActivity {
    /**
     * Set in initData and cleared in onDestroy only if it still points here, so a newer chat
     * screen is not cleared when an older one closes.
     */
    private static ChatActivity chatInstance;

    // found in initWidget: @BindView binds only the started subclass's own fields
    private TitleBar titlebar;
    private ListView listView;
    private EditText input;
    private ChatAdapter adapter;
    /**
     * Null until findConversation answers; the click handlers, onResume and the events check it
     * first.
     */
    private AVIMConversation conv;

    /**
     * 当前打开的聊天界面，没有则为 null
     */
    public static ChatActivity getChatInstance() {
        return chatInstance;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_chat);
    }

    @Override
    public void initData() {
        super.initData();
        chatInstance = this;
        // Registered here and unregistered in onDestroy; the onEvent methods below receive the
        // posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        input = (EditText) findViewById(R.id.input);
        // The activity is the click listener itself; widgetClick handles the send button.
        findViewById(R.id.send).setOnClickListener(this);
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setOnLeftButtonClickedListener(getDefaultBackOnClickListener());
        titlebar.setRightTextStr("成员");
        titlebar.setOnRightTextClickedListener(membersClickListener);
        // The adapter starts empty, and loadMessages fills it.
        adapter = new ChatAdapter(listView, new ArrayList<AVIMTypedMessage>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(messageClickListener);
        // The lookup is asynchronous, so the screen shows an empty list until the callback runs.
        ConversationManager.getInstance().findConversation(getIntent().getStringExtra("convid"), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (e != null) {
                    ViewInject.toast(e.getMessage());
                    // Without a conversation the screen cannot work, so it closes after showing
                    // the error.
                    finish();
                    return;
                }
                conv = conversation;
                titlebar.setTitle(ConversationHelper.titleOfConversation(conv));
                // The room is entered before the messages load, so this conversation's unread
                // count is cleared at once.
                enterRoom();
                // When the profiles arrive, RefreshMsgNameEvent redraws the sender names.
                ChatManager.getInstance().cacheUsers(conv.getMembers());
                loadMessages();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.send) {
            sendText();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start conv is still null here, and the lookup callback enters the room instead.
        if (conv != null) {
            enterRoom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the marker lets ChatManager count and notify for this conversation again while
        // the screen is not in front.
        Constant.currentOpRoom = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (chatInstance == this) {
            chatInstance = null;
        }
    }

    /**
     * 标记正在看这个会话：它的新消息不计未读、不通知
     */
    private void enterRoom() {
        // The Room serves only as a marker; ChatManager compares its conversation id with that of
        // each incoming message.
        Constant.currentOpRoom = new Room(conv, 0);
        ChatManager.getInstance().getRoomsTable().clearUnread(conv.getConversationId());
    }

    private void loadMessages() {
        ChatManager.getInstance().queryMessages(conv, new AVIMTypedMessagesArrayCallback() {
            @Override
            public void done(List<AVIMTypedMessage> messages, AVException e) {
                if (e != null) {
                    ViewInject.toast(e.getMessage());
                    return;
                }
                // Each load replaces the whole list with up to ChatManager's history limit of
                // messages.
                adapter.refresh(messages);
                // The messages are oldest first, so the last index scrolls to the newest one.
                listView.setSelection(messages.size() - 1);
            }
        });
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        // Text that is blank after trimming, or a tap before the conversation loads, sends
        // nothing.
        if (conv == null || StringUtils.isEmpty(text)) {
            return;
        }
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conv.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e != null) {
                    ViewInject.toast(e.getMessage());
                } else {
                    // The input is cleared only on success, so the text stays for a retry after a
                    // failure. The history is then reloaded rather than the message appended.
                    input.setText("");
                    loadMessages();
                }
            }
        });
    }

    View.OnClickListener membersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (conv == null) {
                return;
            }
            Intent intent = new Intent(aty, ConversationDetailActivity.class);
            intent.putExtra("convid", conv.getConversationId());
            // Only a single chat passes the other member's id as PATIENT_ID.
            if (ConversationHelper.typeOfConversation(conv) == ConversationType.Single) {
                intent.putExtra(Constant.PATIENT_ID, ConversationHelper.otherIdOfConversation(conv));
            }
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener messageClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a subclass that implements ChatActivityEventListener, such as ChatRoomActivity,
            // reacts to taps on messages.
            if (!(aty instanceof ChatActivityEventListener)) {
                return;
            }
            ChatActivityEventListener listener = (ChatActivityEventListener) aty;
            AVIMTypedMessage message = adapter.getItem(position);
            // Taps on text messages fall through and do nothing.
            if (message instanceof AVIMImageMessage) {
                listener.onImageMessageViewClicked((AVIMImageMessage) message, ((AVIMImageMessage) message).getFileUrl());
            } else if (message instanceof AVIMLocationMessage) {
                listener.onLocationMessageViewClicked((AVIMLocationMessage) message);
            }
        }
    };

    /**
     * 会话无效时成员界面发出 FinishEvent(1)
     */
    public void onEvent(FinishEvent event) {
        if (event.getType() == 1) {
            finish();
        }
    }

    public void onEvent(RefreshMsgNameEvent event) {
        if (conv != null) {
            titlebar.setTitle(ConversationHelper.titleOfConversation(conv));
        }
        // Redrawing runs convert again, which now finds the cached profiles.
        adapter.notifyDataSetChanged();
    }

    public void onEvent(RefreshNewMessgeDotEvent event) {
        // Events for other conversations are ignored; their unread counts are kept by ChatManager.
        if (conv != null && conv.getConversationId().equals(event.getConvid())) {
            loadMessages();
        }
    }

    /**
     * Draws each message as one row: the sender name and time above the message outline.
     */
    private static class ChatAdapter extends KJAdapter<AVIMTypedMessage> {

        ChatAdapter(AbsListView view, List<AVIMTypedMessage> messages) {
            super(view, messages, R.layout.lincom_chat_item);
        }

        @Override
        public void convert(AdapterHolder helper, AVIMTypedMessage item, boolean isScrolling) {
            // 自己的消息靠右、绿底，别人的靠左、白底
            boolean mine = item.getFrom().equals(ChatManager.getInstance().getSelfId());
            UserInfo user = CacheService.lookupUser(item.getFrom());
            // The name falls back from 我 for the user's own messages, to the cached profile name,
            // to the raw client id.
            String name = mine ? "我" : user != null ? user.getName() : item.getFrom();
            LinearLayout row = helper.getView(R.id.chat_row);
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            helper.setText(R.id.chat_name, name + "  " + DateUtil.getConverstionTimeStr(item.getTimestamp()));
            helper.setText(R.id.chat_msg, MessageHelper.outlineOfMsg(item));
            helper.getView(R.id.chat_msg).setBackgroundColor(mine ? 0xFFB2E281 : 0xFFFFFFFF);
        }
    }
}
