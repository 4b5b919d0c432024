/*
 * Holds static, process-wide caches: users keyed by id string, conversations keyed by conversation
 * id (filled by ConversationManager), and a set of blacklisted user ids. cacheUsers asks the
 * server only for unknown users and posts RefreshMsgNameEvent when they arrive, after which
 * lookupUser can return them. isBlackList both reports and records blacklist membership, which
 * isBlackUser later reads.
 */
package com.dalvatix.lincom.chat.service;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalvatix.lincom.chat.service.event.RefreshMsgNameEvent;
import com.dalvatix.lincom.domain.UserInfo;
import com.dalvatix.lincom.enumeration.GroupEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 聊天用的内存缓存：用户资料、会话（以会话id为键）和黑名单用户
 */
public class CacheService {
    public static Map<String, AVIMConversation> cachedConvs = new HashMap<>();
    private static Map<String, UserInfo> cachedUsers = new HashMap<>();
    private static Set<String> blackUsers = new HashSet<>();

    /**
     * Returns null for an id not yet cached. cacheUsers fills the map asynchronously, so a null
     * here can become a hit after the refresh event.
     */
    public static UserInfo lookupUser(String userId) {
        return cachedUsers.get(userId);
    }

    /**
     * 向服务器取未缓存的用户，取到后发出 RefreshMsgNameEvent
     */
    public static void cacheUsers(List<String> ids) {
        // Ids must be decimal integer strings because each is sent as an Integer; a non-numeric id
        // throws NumberFormatException before any request is made.
        JSONArray array = new JSONArray();
        for (String id : ids) {
            if (!cachedUsers.containsKey(id)) {
                array.put(Integer.valueOf(id));
            }
        }
        // When every id is already cached, or the list is empty, nothing is requested and no
        // refresh event is posted.
        if (array.length() == 0) {
            return;
        }
        JSONObject value = new JSONObject();
        try {
            value.put("ids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_USERS, value, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KJLoger.debug("log:" + response.toString());
                if (response.optInt("status") == 0) {
                    for (UserInfo user : JSON.parseArray(response.optString("data"), UserInfo.class)) {
                        // Users are stored under String.valueOf of their numeric id. An input of
                        // "042" is therefore sent as 42 but cached as "42".
                        cachedUsers.put(String.valueOf(user.getId()), user);
                    }
                    EventBus.getDefault().post(new RefreshMsgNameEvent());
                }
            }
        }, null, null);
    }

    /**
     * The throws clause is kept for callers that catch AVException around it.
     */
    public static void cacheUserIfNone(String id, UserInfo user) throws AVException {
        // The first value wins: an existing entry is never replaced here, while a later cacheUsers
        // response does overwrite the entries it returns.
        if (!cachedUsers.containsKey(id)) {
            cachedUsers.put(id, user);
        }
    }

    public static void removeAllBlackUser() {
        blackUsers.clear();
    }

    /**
     * 按患者所在分组更新黑名单：黑名单分组加入，其他分组移出
     */
    public static boolean isBlackList(int groupId, int userId) {
        // Example: for userId 7 in the blacklist group, "7" is added and true is returned. Any
        // other group removes "7" (a no-op if it is absent) and returns false.
        boolean black = groupId == GroupEnum.BLACKLIST.getIndex();
        if (black) {
            blackUsers.add(String.valueOf(userId));
        } else {
            blackUsers.remove(String.valueOf(userId));
        }
        return black;
    }

    public static boolean isBlackUser(String userId) {
        return blackUsers.contains(userId);
    }
}
