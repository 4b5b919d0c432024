/*
 * Supplies the chat manager with user details and incoming-message notifications. User info is
 * read from CacheService, falling back to the signed-in doctor's name and photo for the own id or
 * an uncached id. For a new message the sender's name is taken from the cache or fetched over HTTP
 * and cached first. Then one notification is posted under a fixed id, throttled by a static
 * timestamp that all instances share, and cancelNotification removes it.
 */
package com.dalvatix.lincom.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.ChatRoomActivity;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.control.ChatManagerAdapter;
import com.dalvatix.lincom.chat.control.MessageHelper;
import com.dalvatix.lincom.domain.UserInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class ChatManagerAdapterImpl implements ChatManagerAdapter {

	private static final int REPLY_NOTIFY_ID = 1;
	private static final long NOTIFY_PERIOD = 1000;
	private static long lastNotifyTime = 0;

	private Context context;
	public ChatManagerAdapterImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取缓存的用户信息；自己或未缓存的用户使用当前医生的信息
	 */
	@Override
	public UserInfo getUserInfoById(String userId) {
		UserInfo result = new UserInfo();
		// The own id always gets the doctor's details, even when it is cached.
		if(CacheService.lookupUser(userId) != null && !userId.equals(ChatManager.getInstance().getSelfId())){
			result = CacheService.lookupUser(userId);
		}else {
			result.setName(SessionManager.getInstance().getDoctorInfo().getName());
			result.setPhoto(SessionManager.getInstance().getDoctorInfo().getPhoto());
		}
		return result;
	}

	@Override
	public void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception {
		CacheService.cacheUsers(userIds);
	}

	@Override
	public void shouldShowNotification(final Context context, String selfId, final AVIMConversation conversation, final AVIMTypedMessage message) {
		if(CacheService.lookupUser(message.getFrom()) == null){
			// The request URL is Constant.DOCTOR followed by the sender id, and the reply is used
			// only when its status is 0. On a network error or bad JSON the failure is only logged
			// and no notification is shown.
			VolleyHttp.getInstance().get(Constant.DOCTOR + message.getFrom(), true, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					KJLoger.debug(response);
					try {
						JSONObject object = new JSONObject(response);
						if (object.optInt("status") == 0) {
							final UserInfo userInfo = JSON.parseObject(object.optString("data"), UserInfo.class);
							// The user is cached under the id in the reply, and an entry already
							// present is kept.
							CacheService.cacheUserIfNone(String.valueOf(userInfo.getId()) , userInfo);

							showMessageNotification(context, conversation, message, userInfo.getName());
						}
					} catch (JSONException | AVException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					KJLoger.debug("log:" + error.toString());
				}
			}, null);
		}else {
			showMessageNotification(context, conversation, message, CacheService.lookupUser(message.getFrom()).getName());
		}
	}

	/**
	 * 创建自定义通知，这里使用极简的形式
	 */
	private void showMessageNotification(Context context, AVIMConversation conv, AVIMTypedMessage msg,String name) {
		// A message arriving within 1000 ms of the last shown notification is dropped, not
		// delayed. If the last one was shown at 5000 ms, one at 5600 is skipped and one at 6000 is
		// shown.
		if (System.currentTimeMillis() - lastNotifyTime >= NOTIFY_PERIOD) {
			lastNotifyTime = System.currentTimeMillis();
			int icon = context.getApplicationInfo().icon;
			Intent intent = new Intent(context, ChatRoomActivity.class);
			intent.putExtra("convid", conv.getConversationId());
			// A random request code stops this intent from matching an earlier pending intent that
			// carries another convid.
			PendingIntent pend = PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);
			Notification.Builder builder = new Notification.Builder(context);
			CharSequence notifyContent = MessageHelper.outlineOfMsg(msg);
			CharSequence username = name;
			// When getUserInfoById returns an object, its name takes precedence over the name
			// argument.
			UserInfo fromUser = getUserInfoById(msg.getFrom());
			if (null != fromUser) {
				username = fromUser.getName();
			}
			builder.setContentIntent(pend)
					.setSmallIcon(icon)
					.setWhen(System.currentTimeMillis())
					.setTicker(username + "\n" + notifyContent)
					.setContentTitle(username).setContentText(notifyContent)
					.setAutoCancel(true);

			NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = builder.getNotification();
			// Reusing REPLY_NOTIFY_ID replaces any earlier notification, so at most one is
			// visible.
			man.notify(REPLY_NOTIFY_ID, notification);
		}
	}

	public void cancelNotification() {
		NotificationManager manager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(REPLY_NOTIFY_ID);
	}
}
