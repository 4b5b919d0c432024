/*
 * Base for screens that show one conversation's members. onCreate takes the conversation from
 * CacheService by the "convid" extra and registers for EventBus. Conversation change events and
 * cached profiles both call onConvChanged, which subclasses use to redraw. A conversation that is
 * not in the cache leaves conv null, and then every event is ignored.
 */
package com.dalvatix.lincom.chat.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.ConversationManager;
import com.dalvatix.lincom.chat.service.event.RefreshMsgNameEvent;

import de.greenrobot.event.EventBus;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 会话成员界面的基类：按 "convid" 取缓存的会话，会话变化时调用 onConvChanged。
 * Subclasses set their own content view and bind their own views.
 */
public abstract class ConversationBaseActivity extends Activity {
    protected Context ctx;
    private AVIMConversation conv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Only the cache is read; ChatManager's handler and other code fill it, and there is no
        // fetch here.
        conv = CacheService.cachedConvs.get(getIntent().getStringExtra("convid"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected AVIMConversation conv() {
        return conv;
    }

    /**
     * Returns true when there was no error; otherwise it shows the message and returns false, so
     * callers go on only on true.
     */
    protected boolean filterException(AVIMException e) {
        if (e != null) {
            ViewInject.toast(ctx, e.getMessage());
            return false;
        }
        return true;
    }

    public void onEvent(ConversationManager.ConvChangedEvent event) {
        // Ids are compared, because the event may carry a different instance of the same
        // conversation.
        if (conv != null && conv.getConversationId().equals(event.getConv().getConversationId())) {
            onConvChanged(conv);
        }
    }

    /**
     * 成员资料缓存好后重画
     */
    public void onEvent(RefreshMsgNameEvent event) {
        if (conv != null) {
            onConvChanged(conv);
        }
    }

    protected abstract void onConvChanged(AVIMConversation conv);
}
