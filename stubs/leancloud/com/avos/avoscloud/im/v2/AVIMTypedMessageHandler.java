// Stand-in for LeanCloud IM v2 AVIMTypedMessageHandler: receives the messages sent to an open client.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler {
    public abstract void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client);
}
