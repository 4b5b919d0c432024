// Stand-in for LeanCloud IM v2 AVIMConversationCallback: told on the main looper when a conversation call ends.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
