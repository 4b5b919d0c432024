/*
 * Runs the chat screens end to end. The test signs in through the login screen, lets other users'
 * IM clients, chosen by id, create conversations and send messages, and starts each screen itself
 * from the intent the app recorded. Rows and grid cells are read by asking the adapters for their
 * views, and activity results are handed back by hand, because Robolectric delivers neither starts
 * nor results between activities. The add screen is shared through a field between openAdd,
 * returnPicks and the tests. Membership is checked both in the IM client and in the backend's
 * stored conversation.
 */
package com.dalvatix.lincom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.conversation.ConversationAddMemberActivity;
import com.dalvatix.lincom.chat.conversation.ConversationDetailActivity;
import com.dalvatix.lincom.chat.conversation.MemberInfoActivity;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.ui.ContactInfoActivity;
import com.dalvatix.lincom.ui.MainActivity;
import com.dalvatix.lincom.ui.SysGroupActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15-21: the messages tab, chats and a conversation's members, on the LeanCloud stand-in and the backend. */
public class ChatJobsTest extends AppTestBase {
    /**
     * Set by openAdd, and directly by one test, then read by returnPicks and by the tests
     * themselves.
     */
    private ConversationAddMemberActivity add;

    /** Signs in and waits for the profile, which the members screen shows in one's own cell. */
    private MainActivity signedIn() throws Exception {
        MainActivity main = signIn();
        // Without the profile, one's own cell has no name yet, and openMembers would keep waiting.
        waitFor(() -> SessionManager.getInstance().getDoctorInfo() != null);
        return main;
    }

    /** A conversation that a user's client (another doctor's, or the app's own) creates in the IM store. */
    private AVIMConversation create(String creator, ConversationType type, String name, String... members) throws Exception {
        final AVIMConversation[] made = new AVIMConversation[1];
        // The creator's client is opened with a null callback, and creation is then awaited
        // through the callback's result.
        AVIMClient client = AVIMClient.getInstance(creator);
        client.open(null);
        // The type goes into the conversation's attributes under ConversationType.TYPE_KEY. The
        // members need not include the creator, as the backend lists show the creator first.
        client.createConversation(Arrays.asList(members), name,
                Collections.<String, Object>singletonMap(ConversationType.TYPE_KEY, type.getValue()),
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation c, AVIMException e) {
                        made[0] = c;
                    }
                });
        waitFor(() -> made[0] != null);
        return made[0];
    }

    /**
     * One shared no-op callback: the tests never check these callbacks' errors and assert on the
     * effects instead.
     */
    private static final AVIMConversationCallback IGNORE = new AVIMConversationCallback() {
        @Override
        public void done(AVIMException e) {
        }
    };

    private void send(AVIMConversation conv, AVIMTypedMessage message) {
        conv.sendMessage(message, IGNORE);
        // 100 ms lets the app's looper handle the delivery, and callers still wait for the visible
        // result.
        idleFor(100);
    }

    /** At most one notification a second: let a second pass, on the looper's clock and the real one. */
    private void afterNotifyPeriod() throws InterruptedException {
        Thread.sleep(1000);
        idleFor(1000);
    }

    private static AVIMTextMessage msg(String s) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(s);
        return m;
    }

    /** The texts of view {@code id} in each row or cell of a list or grid. */
    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        // getView is called with a null convertView for every adapter position, so rows that are
        // off screen count too. The id must name a TextView in every row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return text(activity, R.id.title);
    }

    /**
     * Opens a chat directly by its id, without going through the list.
     */
    private ChatRoomActivity openChat(String convid) {
        return start(ChatRoomActivity.class, new Intent().putExtra("convid", convid));
    }

    /** The chat's "成员" button, and the members screen it opens once the members are cached. */
    private ConversationDetailActivity openMembers(ChatRoomActivity chat, int cells) throws Exception {
        click(chat, R.id.rightText);
        ConversationDetailActivity detail = start(ConversationDetailActivity.class, waitForStarted(ConversationDetailActivity.class));
        // cells includes the add cell, which has an empty name, so only the first cells-1 names
        // must be filled, meaning every member's profile has loaded. For example, a group of 1, 2
        // and 3 gives 4 cells.
        waitFor(() -> grid(detail).getAdapter().getCount() == cells
                && !texts(grid(detail), R.id.member_name).subList(0, cells - 1).contains(""));
        return detail;
    }

    /** The add cell, and the doctors that the add screen lists. */
    private ListView openAdd(ConversationDetailActivity detail, String... names) throws Exception {
        // The add cell is always last, at count-1.
        grid(detail).performItemClick(null, grid(detail).getAdapter().getCount() - 1, 0);
        add = start(ConversationAddMemberActivity.class, waitForStarted(ConversationAddMemberActivity.class));
        ListView doctors = add.findViewById(R.id.result_listView);
        // The names must equal the given ones exactly and in order, so this also checks which
        // doctors are offered.
        waitFor(() -> doctors.getAdapter() != null && texts(doctors, R.id.name).equals(Arrays.asList(names)));
        return doctors;
    }

    /** Confirms the picks, which go back to the members screen. */
    private void returnPicks(ConversationDetailActivity detail) {
        click(add, R.id.rightText);
        // The result is taken from the add screen and given to the members screen, matched with
        // the request the members screen recorded.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static AdapterView<?> grid(Activity detail) {
        return detail.findViewById(R.id.membersGrid);
    }

    private static void tapMember(Activity detail, String name) {
        // The position is found by the cell's name, so the names in the grid must be unique.
        grid(detail).performItemClick(null, texts(grid(detail), R.id.member_name).indexOf(name), 0);
    }

    private static void longPressMember(Activity detail, String name) {
        AdapterView<?> grid = grid(detail);
        // The long-click listener is called directly with a null view, since AdapterView has no
        // long-click counterpart of performItemClick.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, texts(grid, R.id.member_name).indexOf(name), 0);
    }

    @Test
    public void messagesTabListsConversationsAndOpensAChat() throws Exception {
        MainActivity main = signedIn();
        // Doctor 2 opens a one-to-one chat with the signed-in doctor 1.
        AVIMConversation conv = create("2", ConversationType.Single, "", "2", "1");
        send(conv, msg("你好，张医生"));
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> {
            if (!list.isShown()) {
                // The messages tab is clicked inside the wait, because the list may not be showing
                // until the main screen has settled.
                click(main, R.id.rl_msg);
            }
            return list.isShown() && texts(list, R.id.msg).contains("你好，张医生")
                    && texts(list, R.id.real_name).get(texts(list, R.id.msg).indexOf("你好，张医生")).equals("李华");
        });
        // The row is found by its text rather than assumed to be at position 0.
        int row = texts(list, R.id.msg).indexOf("你好，张医生");
        assertEquals("1", texts(list, R.id.unread).get(row));

        click(main, R.id.rl_sys_msg);
        // Only the launch of the system group screen is checked, and that screen is not started.
        waitForStarted(SysGroupActivity.class);

        list.performItemClick(null, row, 0);
        ChatRoomActivity chat = start(ChatRoomActivity.class, waitForStarted(ChatRoomActivity.class));
        ListView messages = chat.findViewById(R.id.listView);
        waitFor(() -> texts(messages, R.id.chat_msg).equals(Arrays.asList("你好，张医生")));
        assertEquals("李华", title(chat));
        type(chat, R.id.input, "请讲");
        click(chat, R.id.send);
        waitFor(() -> texts(messages, R.id.chat_msg).equals(Arrays.asList("你好，张医生", "请讲")));
        // The conversation's last message shows that the reply went through the IM store, not only
        // into the list.
        assertEquals("请讲", ((AVIMTextMessage) conv.getLastMessage()).getText());
        afterNotifyPeriod(); // the notification of this test's message must not hold back the next test's
    }

    @Test
    public void newMessageShowsANotificationThatOpensItsChat() throws Exception {
        signedIn();
        AVIMConversation conv = create("3", ConversationType.Single, "", "3", "1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Old notifications are cleared and a second is waited out, so an earlier notification
        // neither counts here nor holds this one back.
        nm.cancelAll();
        afterNotifyPeriod();
        send(conv, msg("明天复诊吗？"));
        waitFor(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("王强", shadowOf(n).getContentTitle().toString());
        assertEquals("明天复诊吗？", shadowOf(n).getContentText().toString());

        // The notification's PendingIntent is started as saved, which checks that it opens this
        // chat.
        ChatRoomActivity chat = start(ChatRoomActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        ListView messages = chat.findViewById(R.id.listView);
        waitFor(() -> texts(messages, R.id.chat_msg).equals(Arrays.asList("明天复诊吗？")));

        // a message to the chat being read shows in it, with no notification
        nm.cancelAll();
        afterNotifyPeriod();
        send(conv, msg("上午十点"));
        waitFor(() -> texts(messages, R.id.chat_msg).size() == 2);
        // The chat being read gets the second message, but id 1 stays empty.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void membersScreenRenamesAndLeavesAGroup() throws Exception {
        signedIn();
        // Doctor 2 owns a group with 1 and 3, and 4 cells means three members plus the add cell.
        AVIMConversation conv = create("2", ConversationType.Group, "术前讨论", "1", "3");
        ChatRoomActivity chat = openChat(conv.getConversationId());
        waitFor(() -> title(chat).equals("术前讨论"));
        ConversationDetailActivity detail = openMembers(chat, 4);
        assertEquals(Arrays.asList("李华", "张明", "王强", ""), texts(grid(detail), R.id.member_name));

        // not the owner: a long press offers no removal
        Dialog before = ShadowDialog.getLatestDialog();
        longPressMember(detail, "王强");
        idleFor(500);
        // No new dialog appeared, so the long press offered the non-owner nothing.
        assertSame(before, ShadowDialog.getLatestDialog());

        View name = detail.findViewById(R.id.nameEdText);
        name.requestFocus();
        type(detail, R.id.nameEdText, "心内科会诊");
        View blank = detail.findViewById(R.id.member);
        // A touch near the bottom edge of the member area, outside the name field, commits the new
        // name, and the chat's title and the conversation both follow it.
        blank.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, blank.getHeight() - 1, 0));
        waitFor(() -> title(chat).equals("心内科会诊"));
        assertEquals("心内科会诊", conv.getName());

        click(detail, R.id.rl_delete);
        // Leaving is confirmed with the dialog's positive button, and both screens then close and
        // the main screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.isFinishing() && chat.isFinishing());
        waitForStarted(MainActivity.class);
        assertEquals(Arrays.asList("2", "3"), conv.getMembers());
        assertEquals(Arrays.asList("2", "3"), server.conversation(conv.getConversationId()));

        // removed by the owner: the members screen finds the group invalid and closes with the chat (FinishEvent)
        AVIMConversation left = create("2", ConversationType.Group, "复查", "1");
        ChatRoomActivity chat2 = openChat(left.getConversationId());
        waitFor(() -> title(chat2).equals("复查"));
        // The owner removes doctor 1 after the chat is open, so the app only finds out when the
        // members screen loads.
        left.kickMembers(Arrays.asList("1"), IGNORE);
        idleFor(100);
        click(chat2, R.id.rightText);
        ConversationDetailActivity detail2 = start(ConversationDetailActivity.class, waitForStarted(ConversationDetailActivity.class));
        waitForToast(app.getString(R.string.con_invalid));
        assertTrue(detail2.isFinishing() && chat2.isFinishing());
    }

    @Test
    public void ownerAddsDoctorsNotYetInAndRemovesDoctorsOnly() throws Exception {
        signedIn();
        // Doctor 1 owns this group with members 3 and 11. The add list offers a single doctor, the
        // one not yet in it.
        AVIMConversation conv = create("1", ConversationType.Group, "随访", "3", "11");
        ConversationDetailActivity detail = openMembers(openChat(conv.getConversationId()), 4);

        ListView doctors = openAdd(detail, "李华");
        doctors.performItemClick(null, 0, 0);
        returnPicks(detail);
        waitFor(() -> texts(grid(detail), R.id.member_name).equals(Arrays.asList("张明", "王强", "陈静", "李华", "")));
        // In the backend the creator is first and the added member is appended last.
        assertEquals(Arrays.asList("1", "3", "11", "2"), server.conversation(conv.getConversationId()));

        longPressMember(detail, "陈静");
        // Member 11 cannot be removed, and the screen says so with a toast.
        waitForToast(app.getString(R.string.conv_cant_delete));
        longPressMember(detail, "王强");
        // Removing member 3 goes through a custom dialog, found by its hint view, and is then
        // confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.hint) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The backend changes first, then the client's member list and the grid follow.
        waitFor(() -> Arrays.asList("1", "11", "2").equals(server.conversation(conv.getConversationId())));
        assertEquals(Arrays.asList("1", "11", "2"), conv.getMembers());
        waitFor(() -> texts(grid(detail), R.id.member_name).equals(Arrays.asList("张明", "陈静", "李华", "")));
    }

    @Test
    public void addingDoctorsToAPatientChatStartsAConsultation() throws Exception {
        signedIn();
        // A one-to-one chat between doctor 1 and member 12 gives 3 cells, and no leave button is
        // shown.
        AVIMConversation single = create("1", ConversationType.Single, "", "12");
        ChatRoomActivity chat = openChat(single.getConversationId());
        ConversationDetailActivity detail = openMembers(chat, 3);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_delete).getVisibility());

        ListView doctors = openAdd(detail, "李华", "王强");
        click(add, R.id.rightText);
        // Confirming with nothing picked only shows a toast.
        waitForToast("请选择新添加成员");

        type(add, R.id.search_edittext, "李");
        // The search filters the offered doctors down to one.
        assertEquals(Arrays.asList("李华"), texts(doctors, R.id.name));
        doctors.performItemClick(null, 0, 0);
        // The confirm button counts the picks.
        assertEquals("确定(1)", text(add, R.id.rightText));
        returnPicks(detail);

        // Adding to a one-to-one chat starts a new group chat, with 1, 2 and 12 as members and a
        // title made of the members' names joined by commas, and the members screen closes.
        ChatRoomActivity group = start(ChatRoomActivity.class, waitForStarted(ChatRoomActivity.class));
        waitFor(() -> title(group).equals("张明,李华"));
        assertTrue(detail.isFinishing());
        String convid = group.getIntent().getStringExtra("convid");
        assertEquals(Arrays.asList("1", "2", "12"), CacheService.cachedConvs.get(convid).getMembers());
        assertEquals(Arrays.asList("1", "2", "12"), server.conversation(convid));
    }

    @Test
    public void memberProfileOpensAndChatsWithADoctor() throws Exception {
        signedIn();
        AVIMConversation conv = create("2", ConversationType.Group, "会诊", "1", "13");
        ConversationDetailActivity detail = openMembers(openChat(conv.getConversationId()), 4);

        tapMember(detail, "赵敏");
        // Member 13 opens the contact profile screen rather than the doctor profile.
        waitForStarted(ContactInfoActivity.class);

        tapMember(detail, "李华");
        Intent profile = waitForStarted(MemberInfoActivity.class);
        // The doctor profile gets the member's numeric id as an int extra.
        assertEquals(2, profile.getIntExtra("id", 0));
        MemberInfoActivity info = start(MemberInfoActivity.class, profile);
        waitFor(() -> text(info, R.id.name).equals("李华"));
        assertEquals(Arrays.asList("北京大学第一医院", "消化内科", "副主任医师"),
                Arrays.asList(text(info, R.id.hospital), text(info, R.id.office), text(info, R.id.doctor_title)));
        click(info, R.id.send_msg);
        ChatRoomActivity chat = start(ChatRoomActivity.class, waitForStarted(ChatRoomActivity.class));
        waitFor(() -> title(chat).equals("李华"));
        // "Send message" opens a chat whose cached members include doctor 2.
        assertTrue(CacheService.cachedConvs.get(chat.getIntent().getStringExtra("convid")).getMembers().contains("2"));

        // one's own cell opens nothing, also when a member before it is not cached (no cell)
        AVIMConversation uncached = create("2", ConversationType.Group, "会诊", "999", "1");
        // finally removes member 999 again, even when the test fails, so the member without a
        // profile does not stay in the conversation.
        try {
            // Member 999 has no cached profile and gets no cell, so the members 2, 999 and 1 give
            // two cells plus the add cell, 3 in all.
            ConversationDetailActivity detail2 = openMembers(openChat(uncached.getConversationId()), 3);
            tapMember(detail2, "张明");
            idleFor(1000);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            uncached.kickMembers(Arrays.asList("999"), IGNORE);
            idleFor(100);
        }
    }

    @Test
    public void imageMessageOpensFullScreenAndTapCloses() throws Exception {
        signedIn();
        File png = new File(app.getFilesDir(), "xray.png");
        // Writes the embedded PNG bytes so the image message points at a real file.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC"));
        AVIMConversation conv = create("2", ConversationType.Single, "", "1");
        ChatRoomActivity chat = openChat(conv.getConversationId());
        send(conv, new AVIMImageMessage(png.getPath()));
        ListView messages = chat.findViewById(R.id.listView);
        // An image message shows a placeholder label in its row instead of a text.
        waitFor(() -> texts(messages, R.id.chat_msg).equals(Arrays.asList("[图片]")));
        messages.performItemClick(null, 0, 0);
        Intent full = waitForStarted(ImageBrowserActivity.class);
        assertEquals("file://" + png.getAbsolutePath(), full.getStringExtra(ImageBrowserActivity.URL_KEY));
        ImageBrowserActivity browser = start(ImageBrowserActivity.class, full);
        ImageView image = browser.findViewById(R.id.images);
        waitFor(() -> image.getDrawable() != null);
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single tap at the centre, with down and up 50 ms apart, and then 1000 ms of looper
        // time for the screen to close.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void addScreenTakesASearchWhenTheDoctorListFailed() throws Exception {
        signedIn();
        AVIMConversation conv = create("1", ConversationType.Group, "随访", "3");
        ConversationDetailActivity detail = openMembers(openChat(conv.getConversationId()), 3);
        // The server is stopped before the add screen opens, so its doctor list request fails.
        server.stop();
        // With 3 cells the add cell is at position 2.
        grid(detail).performItemClick(null, 2, 0);
        add = start(ConversationAddMemberActivity.class, waitForStarted(ConversationAddMemberActivity.class));
        idleFor(500);
        type(add, R.id.search_edittext, "李");
        // The search field still takes input after the failed load.
        assertEquals("李", text(add, R.id.search_edittext));
    }

    @Test
    public void membersScreenOpensWithoutASession() {
        // There is no sign-in and the conversation id is unknown. The screen still opens, and its
        // grid never gets an adapter.
        ConversationDetailActivity detail = start(ConversationDetailActivity.class, new Intent().putExtra("convid", "none"));
        assertNull(grid(detail).getAdapter());
    }
}
