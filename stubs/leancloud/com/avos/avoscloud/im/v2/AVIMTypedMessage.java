// Stand-in for LeanCloud IM v2 AVIMTypedMessage: a message with its sender and time, set when it is sent.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage {
    String from;
    long timestamp;

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
