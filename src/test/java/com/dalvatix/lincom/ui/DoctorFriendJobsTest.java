/*
 * Drives the contacts screen in doctor mode through Robolectric: each test signs in, opens the
 * doctor list with openDoctors, then clicks rows and buttons and checks row names, the request
 * count and toasts. Rows are read by asking the list's adapter to build each view again, so checks
 * see the adapter's data rather than what happens to be laid out. The main field is set by
 * openDoctors and later read to click the title bar, so openDoctors must run first in each test.
 * Pushes are faked by broadcasting straight to AddFriendReceiver with a JSON extra holding a
 * channel and an alert.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.broadcast.AddFriendReceiver;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshList;
import com.netease.nim.demo.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27 to 31: doctor friends, their notes, friend requests sent and received, and the request push. */
public class DoctorFriendJobsTest extends AppTestBase {

    private MainActivity main;

    /** Signs in and opens the contacts tab in doctor mode; returns the doctor list's view. */
    private View openDoctors() throws Exception {
        return openDoctors(signIn());
    }

    /**
     * Stores the activity in main for tests that click its title bar afterwards. The tab click is
     * repeated inside waitFor until the doctor search button is visible, so the following click on
     * it is never made while it is hidden.
     */
    private View openDoctors(MainActivity signedIn) throws Exception {
        main = signedIn;
        TextView doctor = (TextView) main.findViewById(R.id.search_doctor);
        waitFor(() -> {
            click(main, R.id.rl_address_book);
            return doctor.getVisibility() == View.VISIBLE;
        });
        click(main, R.id.search_doctor);
        // The refresh layout sits two levels below the container that also holds the request
        // banner, the count, the search box and the empty view. Returning that grandparent lets
        // callers find all of those siblings with findViewById.
        return (View) main.findViewById(R.id.doctorswiperefreshlayout).getParent().getParent();
    }

    /** The names the list's rows show. */
    /** Opens the friend requests from the doctors tab, as the user does, and gives their list. */
    private ListView openRequests(View doctors) throws Exception {
        doctors.findViewById(R.id.newdoctorLayout).performClick();
        // Under Robolectric the click only records the launch intent, so it is started here to get
        // a live page whose list can be read.
        return list(start(ApplyForFriendActivity.class, waitForStarted(ApplyForFriendActivity.class)), R.id.swiperefreshlayout);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter null check runs on every pass, so a list that has not loaded yet gives an
        // empty result instead of failing, and waitForNames can keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a new row, so no row recycled by the
            // list is reused.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private void waitForNames(ListView list, String... expected) throws Exception {
        // The names must match in count and in order, so one missing, extra or reordered row keeps
        // the wait going.
        waitFor(() -> names(list).equals(List.of(expected)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity page, int id) {
        return list(page.getWindow().getDecorView(), id);
    }

    private static ListView list(View root, int id) {
        // The id names the pull-to-refresh wrapper; the ListView that holds the rows is taken from
        // inside it.
        return ((PullToRefreshList) root.findViewById(id)).getRefreshView();
    }

    /** Opens the friend's page with the intent the app built, and returns the note it shows once loaded. */
    private String shownNote(Intent intent) throws Exception {
        // A new page is started on every call, so the returned note is the one loaded back after
        // saving, not the text still sitting in the edited field.
        DoctorInfActivity page = start(DoctorInfActivity.class, intent);
        // A non-empty name is taken as the sign that the page's data has arrived.
        waitFor(() -> text(page, R.id.name).length() > 0);
        return text(page, R.id.et_aliasName);
    }

    private void push(String channel, String alert) {
        // The channel and alert are joined into the JSON text without escaping, so callers must
        // pass values with no quotes or backslashes.
        app.sendBroadcast(new Intent("com.dalvatix.lincom.action.PUSH").setClass(app, AddFriendReceiver.class)
                .putExtra("com.avos.avoscloud.Data", "{\"_channel\":\"" + channel + "\",\"alert\":\"" + alert + "\"}"));
    }

    @Test
    public void job27_browseAndSearchFriends() throws Exception {
        View doctors = openDoctors();
        ListView list = list(doctors, R.id.doctorswiperefreshlayout);
        waitForNames(list, "李华");
        waitFor(() -> doctors.findViewById(R.id.applyView).getVisibility() == View.VISIBLE);
        // The banner shows the number of pending requests; this account starts with one.
        assertEquals("1", text(doctors, R.id.applycount));
        ((EditText) doctors.findViewById(R.id.search_edittext)).setText("li");
        assertEquals(List.of("李华"), names(list));
        list.performItemClick(null, 0, 0);
        // The row opens the friend's page with the friend's id, here 2.
        assertEquals(2, waitForStarted(DoctorInfActivity.class).getLongExtra("id", 0));
        doctors.findViewById(R.id.newdoctorLayout).performClick();
        waitForStarted(ApplyForFriendActivity.class);
    }

    @Test
    public void job28_viewAFriendSetANoteAndMessageThem() throws Exception {
        ListView list = list(openDoctors(), R.id.doctorswiperefreshlayout);
        waitForNames(list, "李华");
        list.performItemClick(null, 0, 0);
        Intent intent = waitForStarted(DoctorInfActivity.class);
        DoctorInfActivity page = start(DoctorInfActivity.class, intent);
        waitFor(() -> text(page, R.id.name).equals("李华"));
        assertEquals("北京大学第一医院", text(page, R.id.hostpital));
        assertEquals("副主任医师", text(page, R.id.doctitle));
        assertEquals("消化内科", text(page, R.id.depart));
        EditText note = (EditText) page.findViewById(R.id.et_aliasName);
        note.requestFocus();
        type(page, R.id.et_aliasName, "老李");
        // Sending a message opens a session with account 2 and also saves the note, as the
        // reloaded page in the next wait shows.
        click(page, R.id.send_msg);
        assertEquals("2", SessionHelper.getLastAccount());
        // waitFor keeps starting a new page until the saved note comes back, so a save that has
        // not reached the server yet only delays the check.
        waitFor(() -> shownNote(intent).equals("老李"));
        note.requestFocus();
        type(page, R.id.et_aliasName, "李主任");
        // Leaving through the title bar's back button saves the second note too and finishes the
        // page.
        click(page, R.id.left);
        assertTrue(page.isFinishing());
        waitFor(() -> shownNote(intent).equals("李主任"));
    }

    @Test
    public void job29_findADoctorAndSendAFriendRequest() throws Exception {
        openDoctors();
        click(main, R.id.rightText);
        AddDoctorActivity add = start(AddDoctorActivity.class, waitForStarted(AddDoctorActivity.class));
        ListView list = list(add, R.id.swiperefreshlayout);
        waitForNames(list, "李华", "王强");
        // The loading dialog must be closed once both rows have arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(add, R.id.search_edittext, "王");
        assertEquals(List.of("王强"), names(list));
        list.performItemClick(null, 0, 0);
        Intent intent = waitForStarted(AddDoctorInfoActivity.class);
        assertEquals(3, intent.getLongExtra("id", 0));
        AddDoctorInfoActivity info = start(AddDoctorInfoActivity.class, intent);
        waitFor(() -> text(info, R.id.name).equals("王强"));
        assertEquals("中山大学附属第一医院", text(info, R.id.hospital));
        click(info, R.id.add_to_address);
        // Sending the request closes the info page and confirms with a toast.
        assertTrue(info.isFinishing());
        waitForToast("好友申请已发送");
        click(add, R.id.left);
        assertTrue(add.isFinishing());

        // Signs in again as the doctor who was asked, to see the same request from the receiving
        // side.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "13800000003");
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        View doctors = openDoctors(start(MainActivity.class, waitForStarted(MainActivity.class)));
        // The count of one here is the request sent above.
        waitFor(() -> text(doctors, R.id.applycount).equals("1"));
        waitForNames(openRequests(doctors), "张明");
    }

    @Test
    public void job30_acceptARequestInTheList() throws Exception {
        View doctors = openDoctors();
        ListView friends = list(doctors, R.id.doctorswiperefreshlayout);
        waitForNames(friends, "李华");
        waitFor(() -> doctors.findViewById(R.id.applyView).getVisibility() == View.VISIBLE);
        ListView list = openRequests(doctors);
        waitForNames(list, "王强");
        // This row view is kept and polled after the click, so the label has to change on that
        // same view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("接受", text(row, R.id.button));
        row.findViewById(R.id.button).performClick();
        waitFor(() -> text(row, R.id.button).equals("已添加"));
        waitForNames(friends, "李华", "王强");
        // With the only request accepted, the banner is hidden.
        waitFor(() -> doctors.findViewById(R.id.applyView).getVisibility() == View.GONE);
        // An accepted request's row now opens the friend's page rather than the requester's page
        // used in the next test.
        list.performItemClick(null, 0, 0);
        assertEquals(3, waitForStarted(DoctorInfActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void job30_acceptARequestOnTheRequestersPage() throws Exception {
        View doctors = openDoctors();
        waitFor(() -> doctors.findViewById(R.id.applyView).getVisibility() == View.VISIBLE);
        ListView list = openRequests(doctors);
        waitForNames(list, "王强");
        list.performItemClick(null, 0, 0);
        Intent intent = waitForStarted(ApplyFriendInfoActivity.class);
        assertEquals(3, intent.getLongExtra("id", 0));
        ApplyFriendInfoActivity info = start(ApplyFriendInfoActivity.class, intent);
        waitFor(() -> text(info, R.id.name).equals("王强"));
        assertEquals("通过验证", text(info, R.id.add_to_address));
        click(info, R.id.add_to_address);
        assertTrue(info.isFinishing());
        // The row is rebuilt here because the accept happened on another page, and the adapter
        // must now report it as added.
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.button).equals("已添加"));
        waitForNames(list(doctors, R.id.doctorswiperefreshlayout), "李华", "王强");
        waitFor(() -> doctors.findViewById(R.id.applyView).getVisibility() == View.GONE);
    }

    @Test
    public void job31_aRequestPushToastsAndCountsUp() throws Exception {
        View doctors = openDoctors();
        waitFor(() -> text(doctors, R.id.applycount).equals("1"));
        // A push on channel "1" counts for this account: it shows its alert as a toast and raises
        // the count from 1 to 2.
        push("1", "王强请求添加您为好友");
        waitForToast("王强请求添加您为好友");
        assertEquals("2", text(doctors, R.id.applycount));
        // Cleared so the following count only sees toasts from the second push.
        ShadowToast.reset();
        push("3", "另一位医生的申请");
        // Nothing becomes true to wait for when a push is ignored, so a fixed idle gives the
        // receiver its chance to act.
        idleFor(100);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("2", text(doctors, R.id.applycount));
    }

    @Test
    public void searchEmptiesTheListAndTheRetryReloadsIt() throws Exception {
        View doctors = openDoctors();
        ListView list = list(doctors, R.id.doctorswiperefreshlayout);
        waitForNames(list, "李华");
        View empty = doctors.findViewById(R.id.empty_layout);
        ((EditText) doctors.findViewById(R.id.search_edittext)).setText("wang");
        assertEquals(List.of(), names(list));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无联系人", text(empty, R.id.empty_text));
        // Tapping the empty view reloads the list; the friend comes back even though the query is
        // still in the box.
        empty.performClick();
        waitForNames(list, "李华");
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void searchingTheAddScreenAfterItsListFailedToLoad() throws Exception {
        openDoctors();
        click(main, R.id.rightText);
        Intent intent = waitForStarted(AddDoctorActivity.class);
        // The server is stopped after the intent is taken but before the page starts, so the
        // page's first load fails with the network toast.
        server.stop();
        AddDoctorActivity add = start(AddDoctorActivity.class, intent);
        waitForToast("请检查网络");
        type(add, R.id.search_edittext, "王");
        // Searching a list that never loaded shows the add screen's own empty message.
        assertEquals("暂无可添加的医生", text(add, R.id.empty_text));
    }
}
