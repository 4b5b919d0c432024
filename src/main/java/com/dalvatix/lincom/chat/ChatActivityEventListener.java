/*
 * The contract a chat screen implements to handle taps on the add-location button and on image and
 * location message views.
 */
package com.dalvatix.lincom.chat;

import android.view.View;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;

public interface ChatActivityEventListener {
    void onAddLocationButtonClicked(View v);

    void onImageMessageViewClicked(AVIMImageMessage imageMessage, String url);

    void onLocationMessageViewClicked(AVIMLocationMessage locationMessage);
}
