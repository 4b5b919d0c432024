/*
 * Robolectric tests that sign in, open the system-message groups from the Messages tab, and read
 * the title and unread dot of each row. openGroups and rows wait until the lists are laid out, and
 * title, unread and tap then address rows by position. Taps are checked through the started
 * intents, the row dots, the SystemMessageStatus rows in KJDB, and the unread count in
 * preferences.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.utils.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.kymjs.kjframe.KJDB;

/** Jobs 56 and 57: system-message groups and their messages from the Messages tab, with read marks kept in KJDB. */
public class SysMsgJobsTest extends AppTestBase {

    private SysGroupActivity openGroups() throws Exception {
        MainActivity main = signIn();
        // waitFor reruns the lambda, so the Messages tab is clicked again until the system-message
        // entry is showing.
        waitFor(() -> {
            click(main, R.id.rl_msg);
            return main.findViewById(R.id.rl_sys_msg).isShown();
        });
        // The unread badge appears only once the groups are loaded.
        waitFor(() -> main.findViewById(R.id.sys_unread).getVisibility() == View.VISIBLE);
        click(main, R.id.rl_sys_msg);
        return rows(start(SysGroupActivity.class, waitForStarted(SysGroupActivity.class)));
    }

    private <T extends Activity> T rows(T activity) throws Exception {
        // Each list the stub data gives here has three rows. getChildAt reads laid-out row views,
        // so the helper waits for all three.
        waitFor(() -> list(activity).getChildCount() == 3);
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static String title(Activity activity, int position) {
        return ((TextView) list(activity).getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private static boolean unread(Activity activity, int position) {
        return list(activity).getChildAt(position).findViewById(R.id.unread).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity activity, int position) {
        ListView list = list(activity);
        // Both the position and the id passed are the row's position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void groupsShowTheirUnreadDotAndOpen() throws Exception {
        SysGroupActivity groups = openGroups();
        assertEquals("系统通知", title(groups, 0));
        assertEquals("公司简介", title(groups, 1));
        // Before any tap, all three groups are unread.
        assertTrue(unread(groups, 0) && unread(groups, 1) && unread(groups, 2));

        // Group row 1 holds a single message, so tapping it opens that message's page (message 4)
        // directly instead of SysMsgActivity.
        tap(groups, 1);
        Intent page = waitForStarted(WebViewActivity.class);
        assertEquals("公司简介", page.getStringExtra("title"));
        assertEquals("http://app.example/web/message/4", page.getStringExtra("url"));
        waitFor(() -> !unread(groups, 1));

        tap(groups, 0);
        // Group row 0 opens its message list with groupId 1.
        assertEquals(1, waitForStarted(SysMsgActivity.class).getIntExtra("groupId", 0));
    }

    @Test
    public void messagesShowNewestFirstAndOpenTheirPage() throws Exception {
        SysGroupActivity groups = openGroups();
        tap(groups, 0);
        SysMsgActivity messages = rows(start(SysMsgActivity.class, waitForStarted(SysMsgActivity.class)));
        // Newest first, so message 3 heads the list.
        assertEquals("新版本功能介绍", title(messages, 0));
        assertEquals("欢迎使用医生端", title(messages, 2));

        tap(messages, 0);
        WebViewActivity web = start(WebViewActivity.class, waitForStarted(WebViewActivity.class));
        assertEquals("新版本功能介绍", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("http://app.example/web/message/3", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening a message clears only its own dot.
        waitFor(() -> !unread(messages, 0));
        assertTrue(unread(messages, 1));
    }

    @Test
    public void aReadMarkIsKeptOncePerMessageAndSurvivesARestart() throws Exception {
        SysGroupActivity groups = openGroups();
        tap(groups, 0);
        SysMsgActivity messages = rows(start(SysMsgActivity.class, waitForStarted(SysMsgActivity.class)));
        tap(messages, 1);
        // The group "公司简介" holds message 4 alone; its mark is looked up by that id, not the group's (2).
        tap(groups, 1);
        // A second tap on a message already read must not store another mark, so exactly one row
        // has msgId 4.
        tap(groups, 1);
        waitFor(() -> !unread(groups, 1));
        assertEquals(1, KJDB.getInstanceDb().findAllByWhere(SystemMessageStatus.class, "msgId = 4").size());

        // Closing the database and nulling KJDB's static instance makes getInstanceDb open a new
        // connection, so the dots below come from what was stored.
        KJDB.getInstanceDb().getDb().close();
        Field instance = KJDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SysGroupActivity again = rows(start(SysGroupActivity.class, new Intent()));
        // Group row 0 stays unread because only one of its three messages was read.
        assertTrue(unread(again, 0));
        assertFalse(unread(again, 1));
        assertTrue(unread(again, 2));
        SysMsgActivity group1 = rows(start(SysMsgActivity.class, new Intent().putExtra("groupId", 1)));
        assertTrue(unread(group1, 0));
        assertFalse(unread(group1, 1));
    }

    @Test
    public void aMessageReadAgainKeepsTheUnreadCount() throws Exception {
        SysGroupActivity groups = openGroups();
        int unread = PreferenceUtils.getUnreadNum(app);
        tap(groups, 1);
        tap(groups, 1);
        // A repeated read leaves the count alone: two taps on each of two messages lower it by 2,
        // not 4.
        assertEquals(unread - 1, PreferenceUtils.getUnreadNum(app));
        tap(groups, 0);
        SysMsgActivity messages = rows(start(SysMsgActivity.class, waitForStarted(SysMsgActivity.class)));
        tap(messages, 0);
        tap(messages, 0);
        assertEquals(unread - 2, PreferenceUtils.getUnreadNum(app));
    }

    @Test
    public void aGroupWithNoMessagesOrAFailedLoadShowsSo() throws Exception {
        openGroups();
        // The test adds group 7 with an empty message list to the stub server's groups. No group 9
        // exists, so its load fails, and both cases must show empty_text.
        List<JSONObject> groups = serverField("groups");
        JSONObject empty = new JSONObject();
        empty.put("id", 7);
        empty.put("msgList", new ArrayList<>());
        groups.add(empty);
        for (int group : new int[]{7, 9}) {
            SysMsgActivity messages = start(SysMsgActivity.class, new Intent().putExtra("groupId", group));
            waitFor(() -> messages.findViewById(R.id.empty_text).isShown());
        }
    }

    @Test
    public void readMarksStoredBeforeGroupsGetTheirGroup() throws Exception {
        // This mark has only msgId 2 and is stored before sign-in.
        SystemMessageStatus mark = new SystemMessageStatus();
        mark.setMsgId(2);
        KJDB.getInstanceDb().save(mark);
        signIn();
        waitFor(() -> PreferenceUtils.getGrpUpdate(app) == 1);
        // After the group update (grpUpdate 1) there is still one row for message 2, and it now
        // has groupId 1, so the stored mark is filled in rather than duplicated.
        assertEquals(1, KJDB.getInstanceDb().findAllByWhere(SystemMessageStatus.class, "msgId = 2").size());
        assertEquals(1, KJDB.getInstanceDb().findAllByWhere(SystemMessageStatus.class, "msgId = 2 and groupId = 1").size());
    }
}
