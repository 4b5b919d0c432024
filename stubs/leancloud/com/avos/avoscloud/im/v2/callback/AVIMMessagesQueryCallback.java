// Stand-in for LeanCloud IM v2 AVIMMessagesQueryCallback: told on the main looper when a message history query ends.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {
    public abstract void done(List<AVIMTypedMessage> messages, AVIMException e);
}
