// Stand-in for LeanCloud IM v2 AVIMMessageManager: holds the handler that new messages are delivered to.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMTypedMessageHandler handler;

    public static void registerDefaultMessageHandler(AVIMTypedMessageHandler handler) {
        AVIMMessageManager.handler = handler;
    }
}
