/*
 * Drives the contacts tab and the screens behind it as a signed-in doctor. openPatients switches
 * to the patients tab and waits for its list. rows renders that list as a user sees it, with a
 * section letter and a name. tapRow opens a patient's info page, and openInfo starts that page
 * from the intent and waits for it to fill. Tests cover filter tabs, search, remarks, groups and
 * the blacklist, adding by phone, pull-to-refresh and messaging several patients. Changes stored
 * on the server carry through a test, and later steps check them by reopening screens or reading
 * the server's records.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshList;
import com.netease.nim.demo.session.SessionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;


/** Jobs 22 to 26: the patients of the contacts tab, a patient's page, groups, adding by phone, mass messages. */
public class PatientJobsTest extends AppTestBase {

    @Test
    public void browseFilterAndSearchAMixedList() throws Exception {
        // Doctor 3's patients: Tom (group 2), 阿明 (4), 3床王 (3), 刘洋 (0), 陈静 (blacklist).
        View patients = openPatients(signIn("13800000003"));
        // Names are sorted by initial letter, and the name starting with a digit goes under '#' at
        // the end. The blacklisted patient is left out of the full list.
        assertEquals(Arrays.asList("A 阿明", "L 刘洋", "T Tom", "# 3床王"), rows(list(patients)));
        patients.findViewById(R.id.ll_search_others).performClick();
        // The others tab keeps groups 2 to 4 and drops the group 0 patient; the paying tab below
        // holds only group 0, and the blacklist tab only the blacklisted patient.
        assertEquals(Arrays.asList("A 阿明", "T Tom", "# 3床王"), rows(list(patients)));
        patients.findViewById(R.id.ll_search_pay).performClick();
        assertEquals(Collections.singletonList("L 刘洋"), rows(list(patients)));
        patients.findViewById(R.id.ll_search_blacklist).performClick();
        assertEquals(Collections.singletonList("C 陈静"), rows(list(patients)));
        patients.findViewById(R.id.ll_search_private).performClick();
        // An empty filter result shows the empty layout with its no-contacts text instead of rows.
        assertEquals(0, rows(list(patients)).size());
        assertTrue(patients.findViewById(R.id.empty_layout).isShown());
        assertEquals("暂无联系人", ((TextView) patients.findViewById(R.id.empty_text)).getText().toString());

        patients.findViewById(R.id.ll_search_all).performClick();
        EditText search = (EditText) patients.findViewById(R.id.search_edittext);
        // 'a' finds only the patient filed under A, whose displayed name does not contain that
        // letter, so the search matches more than the displayed characters.
        search.setText("a");
        assertEquals(Collections.singletonList("A 阿明"), rows(list(patients)));
        search.setText("王");
        assertEquals(Collections.singletonList("# 3床王"), rows(list(patients)));
        // Cancel clears the search and brings back all four patients of the full list.
        patients.findViewById(R.id.txt_cancel).performClick();
        assertEquals(4, rows(list(patients)).size());
    }

    @Test
    public void viewAPatientSetARemarkAndMessage() throws Exception {
        View patients = openPatients(signIn());
        Intent toLiu = tapRow(patients, "刘洋");
        ContactInfoActivity info = openInfo(toLiu);
        assertEquals("13900000002", text(info, R.id.contact));
        assertEquals("男", text(info, R.id.sex));
        assertEquals("北京海淀", text(info, R.id.area));
        assertEquals("私人患者", text(info, R.id.group));
        assertEquals("老刘", text(info, R.id.et_aliasName));

        // The remark is typed and then a touch-down on the page's root layout ends the editing.
        // The new value is checked on a freshly opened copy of the page, so it must have been
        // saved, not just shown.
        info.findViewById(R.id.et_aliasName).requestFocus();
        type(info, R.id.et_aliasName, "刘哥");
        long now = SystemClock.uptimeMillis();
        info.findViewById(R.id.contact_info_all).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> "刘哥".equals(text(openInfo(toLiu), R.id.et_aliasName)));

        click(info, R.id.send_msg);
        // Messaging opens a chat session with the patient's account id and closes the info page.
        assertEquals("12", SessionHelper.getLastAccount());
        assertTrue(info.isFinishing());

        patients.findViewById(R.id.ll_search_blacklist).performClick();
        ContactInfoActivity blacklisted = openInfo(tapRow(patients, "赵敏"));
        // A blacklisted patient's page hides the message button and shows the blacklist hint in
        // its place.
        assertEquals(View.GONE, blacklisted.findViewById(R.id.send_msg).getVisibility());
        assertEquals(View.VISIBLE, blacklisted.findViewById(R.id.blacklist_hint).getVisibility());
    }

    @Test
    public void putAPatientOnTheBlacklistAndBack() throws Exception {
        View patients = openPatients(signIn());
        Intent toLiu = tapRow(patients, "刘洋");
        ContactInfoActivity info = openInfo(toLiu);
        click(info, R.id.rl_group);
        Intent toGroups = waitForStarted(ContactGroupActivity.class);
        ContactGroupActivity groups = start(ContactGroupActivity.class, toGroups);
        ListView rows = (ListView) groups.findViewById(R.id.groupListView);
        // Row 3 of the group list is the blacklist, as the group text asserted below shows.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        waitFor(groups::isFinishing);
        // Robolectric does not pass results between activities by itself, so the group screen's
        // result is handed to the info page here. The code passed is RESULT_CANCELED, yet the page
        // still takes the new group from the intent.
        shadowOf(info).receiveResult(toGroups, Activity.RESULT_CANCELED, shadowOf(groups).getResultIntent());
        assertEquals("黑名单", text(info, R.id.group));
        assertEquals(View.GONE, info.findViewById(R.id.send_msg).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.blacklist_hint).getVisibility());

        // The server now holds the blacklist, and the patient list shows it.
        patients.findViewById(R.id.ll_search_blacklist).performClick();
        waitFor(() -> rows(list(patients)).equals(Arrays.asList("L 刘洋", "Z 赵敏")));
        assertTrue(CacheService.isBlackUser("12"));
        // A changed group asks the list to reload; an unchanged one does not.
        assertFalse(back(info));
        assertTrue(back(openInfo(toLiu)));
    }

    @Test
    public void addAPatientByPhone() throws Exception {
        MainActivity main = signIn();
        View patients = openPatients(main);
        click(main, R.id.right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_phone).performClick();
        PhoneActivity phone = start(PhoneActivity.class, waitForStarted(PhoneActivity.class));
        // Six digits and then one delete leave five, which is too short for a phone number, so
        // confirm is refused with the toast.
        dial(phone, "123456");
        click(phone, R.id.delete);
        assertEquals("12345", text(phone, R.id.phone));
        click(phone, R.id.confirm);
        waitForToast("请输入正确的手机号");
        // A long press on delete clears the whole number at once.
        phone.findViewById(R.id.delete).performLongClick();
        assertEquals("", text(phone, R.id.phone));

        // An eleven-digit number with no patient account is refused, and the field is emptied for
        // another try.
        dial(phone, "13900000099");
        click(phone, R.id.confirm);
        waitForToast("该手机号还没有注册患者账号");
        assertEquals("", text(phone, R.id.phone));

        // A registered patient's number opens that patient's info page and closes the keypad
        // screen.
        dial(phone, "13900000004");
        click(phone, R.id.confirm);
        assertEquals("孙磊", text(openInfo(waitForStarted(ContactInfoActivity.class)), R.id.name));
        assertTrue(phone.isFinishing());

        // Pulling the patient list down reloads it, and the refresh ends.
        PullToRefreshList refresh = (PullToRefreshList) patients.findViewById(R.id.swiperefreshlayout);
        long now = SystemClock.uptimeMillis();
        // A press at y 0, moves to 200 and 400, and a release at 400 simulate pulling the list
        // down.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 10, e[1], 0));
        }
        // Child 0 of the refresh layout is its header text. It shows the refreshing text during
        // the reload and is empty again once the refresh ends.
        TextView header = (TextView) refresh.getChildAt(0);
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> rows(list(patients)).equals(Arrays.asList("C 陈静", "L 刘洋", "S 孙磊")));
        assertEquals("", header.getText().toString());
    }

    @Test
    public void sendOneMessageToManyPatients() throws Exception {
        MainActivity main = signIn();
        // The send screen is opened only after the contacts list has its adapter, so the patient
        // data is in place first.
        View patients = main.findViewById(R.id.layout_all);
        waitFor(() -> list(patients).getAdapter() != null);
        click(main, R.id.send_msg);
        SendMessageActivity choose = start(SendMessageActivity.class, waitForStarted(SendMessageActivity.class));
        ListView list = ((PullToRefreshList) choose.findViewById(R.id.swiperefreshlayout)).getRefreshView();
        waitFor(() -> rows(list).equals(Arrays.asList("C 陈静", "L 刘洋")));
        // The blacklisted patient is left out here, and stays on the blacklist.
        assertTrue(CacheService.isBlackUser("13"));
        // The paying filter narrows the choice to the one paying patient; the all filter then
        // restores both.
        click(choose, R.id.layout_search_pay);
        assertEquals(Collections.singletonList("C 陈静"), rows(list));
        click(choose, R.id.layout_search_all);

        // Next with nobody chosen is refused with a toast.
        click(choose, R.id.rl_next);
        waitForToast("请选择联系人");
        TitleBar title = (TitleBar) choose.findViewById(R.id.title_bar);
        // The title's right text selects everyone, which gives a count of 2 on the next button.
        // The help button clears the selection, and tapping row 1 then selects just that patient.
        title.getRightText().performClick();
        assertEquals("下一步(2)", text(choose, R.id.txt_next));
        title.getHelp().performClick();
        assertEquals("下一步", text(choose, R.id.txt_next));
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("下一步(1)", text(choose, R.id.txt_next));
        click(choose, R.id.rl_next);

        MassSMSActivity compose = start(MassSMSActivity.class, waitForStarted(MassSMSActivity.class));
        assertEquals("您将发送信息给1位朋友", text(compose, R.id.people_num));
        assertEquals("刘洋", text(compose, R.id.people_name));
        // Sending with no text is refused before the text is typed.
        click(compose, R.id.sendBtn);
        waitForToast("请输入内容");
        type(compose, R.id.textEdit, "明天停诊");
        click(compose, R.id.sendBtn);
        waitForToast("发送成功");
        assertTrue(compose.isFinishing());
        // The server records what was published, so the test checks that exactly one message went
        // out, to the chosen patient's account id, with the typed text.
        List<JSONObject> sent = server.published();
        assertEquals(1, sent.size());
        assertEquals("12", sent.get(0).getString("to"));
        assertEquals("明天停诊", sent.get(0).getString("msg"));
    }

    /**
     * Returns as soon as the main screen starts, without waiting for the profile; openPatients
     * does that waiting.
     */
    private MainActivity signIn(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        return start(MainActivity.class, waitForStarted(MainActivity.class));
    }

    /** Opens the contacts tab (patients) once the profile has loaded, and waits for the list. */
    private View openPatients(MainActivity main) throws Exception {
        View root = main.findViewById(R.id.layout_all);
        waitFor(() -> {
            // The tab is tapped only while the root is hidden, so a tap made before the screen was
            // ready is repeated on the next check.
            if (!root.isShown()) {
                click(main, R.id.rl_address_book);
            }
            return root.isShown() && list(root).getAdapter() != null;
        });
        return root;
    }

    private static ListView list(View patients) {
        // The refresh layout wraps the actual ListView, and the adapter sits on that ListView.
        return ((PullToRefreshList) patients.findViewById(R.id.swiperefreshlayout)).getRefreshView();
    }

    /** The rows as shown: the letter heading a section, then the name. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // A list without an adapter yields an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView catalog = (TextView) row.findViewById(R.id.catalog);
            // The section letter is added only when its view is visible, so rows inside a section
            // show just the name.
            rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() + " " : "")
                    + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }

    private Intent tapRow(View patients, String name) throws Exception {
        ListView list = list(patients);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                // Clicks every row whose name matches, then returns the intent of the info screen
                // that was started.
                list.performItemClick(row, i, i);
            }
        }
        return waitForStarted(ContactInfoActivity.class);
    }

    private ContactInfoActivity openInfo(Intent intent) throws Exception {
        // Each page is started from a copy of the intent, so the same intent can open further
        // pages. The wait on the name field makes sure the patient's data has loaded.
        ContactInfoActivity info = start(ContactInfoActivity.class, new Intent(intent));
        waitFor(() -> !text(info, R.id.name).isEmpty());
        return info;
    }

    /** Leaves the patient's page by its title bar; returns the "result" it hands the list (true: unchanged). */
    private static boolean back(ContactInfoActivity info) {
        ((TitleBar) info.findViewById(R.id.title_bar)).getLeftButton().performClick();
        // A result with no "result" extra counts as false.
        return shadowOf(info).getResultIntent().getBooleanExtra("result", false);
    }

    private static void dial(PhoneActivity phone, String number) {
        int[] keys = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
                R.id.num_8, R.id.num_9};
        for (char digit : number.toCharArray()) {
            // Each character's offset from '0' indexes the key ids, so the number may contain only
            // digits.
            click(phone, keys[digit - '0']);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchInOthersFindsFriendsAndFamilyToo() throws Exception {
        View patients = openPatients(signIn("13800000003"));
        patients.findViewById(R.id.ll_search_others).performClick();
        ((EditText) patients.findViewById(R.id.search_edittext)).setText("王");
        assertEquals(Collections.singletonList("# 3床王"), rows(list(patients)));
    }

    @Test
    public void aGroupTheServerNeverSavedIsNotShown() throws Exception {
        ContactInfoActivity info = openInfo(tapRow(openPatients(signIn()), "刘洋"));
        click(info, R.id.rl_group);
        ContactGroupActivity groups = start(ContactGroupActivity.class, waitForStarted(ContactGroupActivity.class));
        // The server is stopped after the group screen has loaded, so choosing a group fails. The
        // screen then stays open with the network toast instead of finishing as if the group were
        // saved.
        server.stop();
        ListView rows = (ListView) groups.findViewById(R.id.groupListView);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        waitForToast("请检查网络");
        assertFalse(groups.isFinishing());
    }

    @Test
    public void aPatientPageWithoutARelationIdStillFillsIn() throws Exception {
        // Removes the id from the second relation record in the server's data before signing in.
        // The page must still fill in the group and remark without it.
        List<JSONObject> relations = serverField("relations");
        relations.get(1).remove("id");
        ContactInfoActivity info = openInfo(tapRow(openPatients(signIn()), "刘洋"));
        assertEquals("私人患者", text(info, R.id.group));
        assertEquals("老刘", text(info, R.id.et_aliasName));
    }
}
