/*
 * Keeps an in-memory map from conversation id to unread count, in which an id that is absent reads
 * as 0.
 */
package com.dalvatix.lincom.chat.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前用户各会话的未读消息数，以会话id为键
 */
public class RoomsTable {
    private Map<String, Integer> unreadCounts = new HashMap<>();

    public int getUnreadCount(String convid) {
        Integer count = unreadCounts.get(convid);
        return count == null ? 0 : count;
    }

    public void increaseUnreadCount(String convid) {
        // Reading through getUnreadCount makes the first increment store 1 instead of failing on a
        // missing key.
        unreadCounts.put(convid, getUnreadCount(convid) + 1);
    }

    public void clearUnread(String convid) {
        unreadCounts.put(convid, 0);
    }

    public void deleteRoom(String convid) {
        unreadCounts.remove(convid);
    }
}
