/*
 * Declares the hooks a chat manager calls on: deciding whether to show a notification for a
 * received message, looking up one user's info by id, and caching info for many ids.
 */
package com.dalvatix.lincom.chat.control;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.dalvatix.lincom.domain.UserInfo;

import java.util.List;

public interface ChatManagerAdapter {

  void shouldShowNotification(Context context, String selfId, AVIMConversation conversation,
      AVIMTypedMessage retrievedMessage);

  UserInfo getUserInfoById(String id);

  void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception;

}
