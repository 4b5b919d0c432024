/*
 * Handles a push broadcast whose extras carry a JSON payload under "com.avos.avoscloud.Data". When
 * the payload's "_channel" matches Constant.AccountId, ignoring case and surrounding spaces, it
 * toasts the "alert" text and posts a RefreshApplyCountEvent on the default EventBus.
 */
package com.dalvatix.lincom.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvatix.lincom.chat.service.event.RefreshApplyCountEvent;
import com.dalvatix.lincom.utils.Constant;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

public class AddFriendReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // A JSONException, including one thrown by get() for a missing key, ends the handler silently.
    try {
      if(intent==null || intent.getExtras()==null) {return;}

      String data = intent.getExtras().getString("com.avos.avoscloud.Data");
      if(data == null || "".equalsIgnoreCase(data.trim())){return;}

      JSONObject json = new JSONObject(data);
      // A payload for another channel returns early, so nothing is shown and no event is posted.
      if(json.get("_channel")== null || !Constant.AccountId.equalsIgnoreCase(json.get("_channel").toString().trim())){return;}

      ViewInject.toast(json.get("alert").toString());
      EventBus.getDefault().post(new RefreshApplyCountEvent());
    } catch (JSONException e) {}
  }
}
