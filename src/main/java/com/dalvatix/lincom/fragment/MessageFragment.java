/*
 * Shows the system-message entry and the chat conversation list, and keeps their unread counts
 * current. Every onResume calls refresh, which runs two independent loads: refreshRooms asks
 * ConversationManager for conversations, builds a Room for each with its unread count from the
 * local rooms table, sorts them newest first and hands them to the adapter; refreshSysMsg fetches
 * the system messages and counts those without a SystemMessageStatus row in the local KJDB
 * database. Both post their totals on the default EventBus, and events from the bus trigger a
 * reload of the rooms or a redraw of the list.
 */
package com.dalvatix.lincom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ConversationListAdapter;
import com.dalvatix.lincom.chat.ChatRoomActivity;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.model.Room;
import com.dalvatix.lincom.chat.service.ConversationManager;
import com.dalvatix.lincom.chat.service.event.MsgFragmentRefreshEvent;
import com.dalvatix.lincom.chat.service.event.RefreshMsgNameEvent;
import com.dalvatix.lincom.chat.service.event.RefreshNewMessgeDotEvent;
import com.dalvatix.lincom.chat.service.event.SysMsgRefreshEvent;
import com.dalvatix.lincom.chat.service.event.UnreadMsgEvent;
import com.dalvatix.lincom.domain.SystemMessage;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.ui.SysGroupActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 消息：系统消息入口和聊天会话列表，最近有消息的会话在前
 */
public class MessageFragment extends BaseFragment {
    @BindView(id = R.id.rl_sys_msg)
    private RelativeLayout rl_sys_msg;
    @BindView(id = R.id.sys_unread)
    private TextView sys_unread;
    @BindView(id = R.id.listView)
    private ListView listView;
    @BindView(id = R.id.empty)
    private TextView empty;
    /**
     * Created in onCreateView; refreshRooms later pushes each new list into it.
     */
    private ConversationListAdapter adapter;
    /**
     * Replaced as a whole by refreshRooms, never changed in place; the click listener reads
     * positions from it, so it must hold the same list the adapter shows.
     */
    private List<Room> rooms = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lincom_msg_fragment, container, false);
        AnnotateUtil.initBindView(this, view);
        // Binding must run before this line, since listView is one of the annotated fields filled
        // from the inflated view.
        adapter = new ConversationListAdapter(listView, rooms);
        listView.setAdapter(adapter);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes into rooms, which matches the adapter because both get the same
                // sorted list in refreshRooms.
                ChatRoomActivity.go(getActivity(), rooms.get(position).getConversation().getConversationId());
            }
        });
        rl_sys_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SysGroupActivity.class));
            }
        });
        // Registered per view, so events reach onEvent only while the views those handlers touch
        // exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; leaving it out would deliver events to
        // views that are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 从聊天或系统消息界面回来时未读数可能变了
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Left empty because loading is driven by onResume and the bus events instead.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Reloads both sections; the two requests are independent, so either can finish first.
     */
    @Override
    public void refresh() {
        refreshRooms();
        refreshSysMsg();
    }

    /**
     * Only the conversation list is reloaded; the system-message count stays as last fetched.
     */
    public void onEvent(MsgFragmentRefreshEvent event) {
        refreshRooms();
    }

    public void onEvent(RefreshNewMessgeDotEvent event) {
        refreshRooms();
    }

    /**
     * Redraws rows with the data already held, without a new conversation query.
     */
    public void onEvent(RefreshMsgNameEvent event) {
        adapter.notifyDataSetChanged();
    }

    private void refreshRooms() {
        // The query answers through a callback, so rooms and the adapter change only when it
        // returns.
        ConversationManager.getInstance().findConversations(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // On error the old list and counts stay on screen; only the message is logged.
                if (e != null) {
                    KJLoger.debug(e.getMessage());
                    return;
                }
                List<Room> list = new ArrayList<>();
                List<String> userIds = new ArrayList<>();
                int unread = 0;
                for (AVIMConversation conv : conversations) {
                    // Unread counts come from the local rooms table keyed by conversation id, not
                    // from the conversation object.
                    Room room = new Room(conv, ChatManager.getInstance().getRoomsTable().getUnreadCount(conv.getConversationId()));
                    list.add(room);
                    // Sums every conversation's unread count, so rooms with 2 and 3 unread post a
                    // total of 5.
                    unread += room.getUnreadCount();
                    // Collects the members of every conversation, repeats included, so their user
                    // data can be cached for the rows.
                    userIds.addAll(conv.getMembers());
                }
                // Orders newest first by reversing the arguments: a room last active at 1000 and
                // one at 2000 compare as Long.compare(2000, 1000) = 1, so the 2000 room comes
                // first.
                Collections.sort(list, new Comparator<Room>() {
                    @Override
                    public int compare(Room a, Room b) {
                        return Long.compare(lastTime(b), lastTime(a));
                    }
                });
                // Swapped before adapter.refresh so clicks and rows use the same list.
                rooms = list;
                adapter.refresh(list);
                ChatManager.getInstance().cacheUsers(userIds);
                // Posts the total even when it is zero, so listeners can clear a badge.
                EventBus.getDefault().post(new UnreadMsgEvent(unread));
            }
        });
    }

    /**
     * A room with no last message counts as time 0 and therefore sorts after every room that has
     * one.
     */
    private static long lastTime(Room room) {
        return room.getLastMessage() == null ? 0 : room.getLastMessage().getTimestamp();
    }

    /**
     * 未读系统消息数：没有已读记录的系统消息
     */
    private void refreshSysMsg() {
        // Unread system messages are the server's messages minus the ids stored as read locally;
        // no error listener is given, so a failed request changes nothing.
        VolleyHttp.getInstance().get(Constant.SYS_MSG, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only status 0 is handled; any other status leaves the badge and stored count
                    // as they were.
                    if (obj.optInt("status") == 0) {
                        KJDB db = KJDB.getInstanceDb();
                        // Makes sure the table exists before findAll, which matters on the first
                        // run before any message has been marked read.
                        db.checkTableExist(SystemMessageStatus.class);
                        Set<Integer> read = new HashSet<>();
                        // Collects the read message ids into a set so each server message is
                        // checked once against it.
                        for (SystemMessageStatus status : db.findAll(SystemMessageStatus.class)) {
                            read.add(status.getMsgId());
                        }
                        int num = 0;
                        // Counts messages whose id is not in the read set: server ids 1, 2 and 3
                        // with only 2 read give 2.
                        for (SystemMessage msg : JSON.parseArray(obj.optString("data"), SystemMessage.class)) {
                            if (!read.contains(msg.getId())) {
                                num++;
                            }
                        }
                        // Stores the count so other screens can read it without a request.
                        PreferenceUtils.setUnreadNum(getCtx(), num);
                        // The badge shows only for a count above zero.
                        sys_unread.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                        EventBus.getDefault().post(new SysMsgRefreshEvent(num));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the previous count stays.
                    e.printStackTrace();
                }
            }
        }, null, null);
    }
}
