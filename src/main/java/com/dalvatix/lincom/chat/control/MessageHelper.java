/*
 * Gives a one-line text for a chat message: text messages show their own text, image and location
 * messages show a fixed tag, and any other type gives an empty string.
 */
package com.dalvatix.lincom.chat.control;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * 聊天消息的一行摘要，用于通知和会话列表
 */
public class MessageHelper {

    public static CharSequence outlineOfMsg(AVIMTypedMessage msg) {
        if (msg instanceof AVIMTextMessage) {
            return ((AVIMTextMessage) msg).getText();
        } else if (msg instanceof AVIMImageMessage) {
            return "[图片]";
        } else if (msg instanceof AVIMLocationMessage) {
            return "[位置]";
        }
        return "";
    }
}
