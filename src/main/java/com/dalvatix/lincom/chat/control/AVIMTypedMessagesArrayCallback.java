/*
 * Defines a single done callback that receives a list of typed messages together with an
 * AVException.
 */
package com.dalvatix.lincom.chat.control;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

public interface AVIMTypedMessagesArrayCallback{
  public void done(List<AVIMTypedMessage> messages, AVException e);    
}
