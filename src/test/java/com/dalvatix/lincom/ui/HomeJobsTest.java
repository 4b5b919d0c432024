/*
 * Exercises the main screen after sign-in with Robolectric: the tabs and the gate on an incomplete
 * profile, the back-twice exit, start-up work (profile, chat client, device registration, a
 * database migration, a silent version check), the home banner and service tiles, the QR card and
 * the help page. Tests sign in through signInAndLoad or signIn and then poll with waitFor, because
 * the app's requests answer asynchronously. Backend state is checked through api, which calls the
 * test server over HTTP with the stored token, apart from the app's screens.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.view.AutoScrollViewPager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.database.utils.TableInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 14: the main screen's tabs and start-up work, the home banner and service grid, my QR card, help. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void tabsOpenForACompleteProfileAndBackTwiceExits() throws Exception {
        MainActivity main = signInAndLoad(DOCTOR_PHONE);
        click(main, R.id.rl_msg);
        assertTab(main, R.id.rl_sys_msg, "消息");
        click(main, R.id.rl_address_book);
        // A null title skips the title check, as this tab's title is not compared.
        assertTab(main, R.id.ll_search_all, null);
        // The contacts tab keeps the doctor mode chosen here, so returning to it later shows the
        // friend requests row rather than the patient search.
        main.getTitlebar().getDoctorButton().performClick();
        click(main, R.id.rl_home);
        assertTab(main, R.id.view_pager, "首页");
        click(main, R.id.rl_address_book);
        assertTab(main, R.id.newdoctorLayout, null);
        click(main, R.id.rl_me);
        assertTab(main, R.id.mine_header, "我的");
        waitFor(() -> "张明".equals(text(main, R.id.mine_name)));

        // The first press only warns with a toast.
        pressBack(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waiting past the window in which a second press exits lets the first press lapse, so the
        // next press warns again instead of exiting.
        idleFor(2100);
        ShadowToast.reset();
        pressBack(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press falls inside the window, so the screen finishes and the process is killed.
        pressBack(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void incompleteProfileKeepsMessagesAndContactsClosedButNotMine() throws Exception {
        // A new account is registered here so that its profile has none of the fields the gated
        // tabs need.
        String phone = "13700000009";
        api("POST", "/auth/requestSmsCode", null, "{\"phone\":\"" + phone + "\"}");
        // Registration needs the code the server recorded for the SMS request made just before.
        api("POST", "/doctor/register", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD
                + "\",\"phonePin\":\"" + server.smsCode(phone) + "\"}");
        MainActivity main = signInAndLoad(phone);
        for (int tab : new int[] { R.id.rl_msg, R.id.rl_address_book }) {
            ShadowToast.reset();
            click(main, tab);
            assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
            // A gated tab leaves the home pager showing, with an empty title.
            assertTab(main, R.id.view_pager, "");
        }
        // The mine tab is not gated, so an incomplete profile can still open it to fill in
        // details.
        click(main, R.id.rl_me);
        assertTab(main, R.id.mine_header, "我的");
    }

    @Test
    public void startUpLoadsProfileOpensChatRegistersDeviceAndChecksVersionSilently() throws Exception {
        // The chat stand-in's clients outlive a test; this one starts closed, as in a new process.
        AVIMClient.getInstance("1").close(null);
        signIn();
        // Idle time lets the start-up jobs queued after sign-in begin before polling.
        idleFor(600);
        // All start-up results are polled together: the stored device id, the group update flag at
        // 1 and the loaded profile.
        waitFor(() -> PreferenceUtils.getLinconDeviceId(app) != null && PreferenceUtils.getGrpUpdate(app) == 1
                && SessionManager.getInstance().getDoctorInfo() != null
                && "张明".equals(SessionManager.getInstance().getDoctorInfo().getName()));
        String device = AVInstallation.getCurrentInstallation().getInstallationId();
        assertEquals(device, PreferenceUtils.getLinconDeviceId(app));
        // The server must hold the same installation id the app stored, showing the device was
        // registered.
        assertEquals(device, api("GET", "/doctor/device", Constant.TOKEN, null).getJSONObject("data").getString("lcd_device_id"));
        // Starts as a non-null error so waitFor can tell "no answer yet" from success; the
        // callback sets it to null only when the query succeeds.
        AVIMException[] chat = { new AVIMException("no answer") };
        ChatManager.getInstance().getImClient().getQuery().findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                chat[0] = e;
            }
        });
        waitFor(() -> chat[0] == null);
        // No dialog built on a layout with a hint view may have been shown, and no up-to-date
        // toast, so the version check stays silent.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.hint));
        }
        assertFalse(ShadowToast.showedToast("已是最新版本"));
    }

    @Test
    public void migrationAddsTheGroupColumnAndBackfillsStoredReadMarks() throws Exception {
        String table = TableInfo.get(SystemMessageStatus.class).getTableName();
        KJDB db = KJDB.getInstanceDb();
        // The table is created without a groupId column before sign-in, so the start-up migration
        // has to add it.
        db.execsql("create table " + table + " (id integer primary key autoincrement, msgId integer)");
        db.execsql("insert into " + table + " (msgId) values (2), (5), (99)");
        signIn();
        waitFor(() -> PreferenceUtils.getGrpUpdate(app) == 1);
        // Grouping by msgId and taking the maximum gives one line per stored mark whatever rows
        // the migration added; a null maximum is printed as a dash.
        Cursor c = db.getDb().rawQuery("select msgId, max(groupId) from " + table + " group by msgId order by msgId", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(':').append(c.isNull(1) ? "-" : c.getString(1)).append(' ');
        }
        c.close();
        // Worked result: mark 2 is filled with group 1, mark 5 with group 3, and mark 99 matches
        // nothing and stays null.
        assertEquals("2:1 5:3 99:- ", rows.toString());
    }

    @Test
    public void bannerDotFollowsThePageAndItsPageShares() throws Exception {
        MainActivity main = signIn();
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Three seconds of idle lets the banner advance from page 0 to page 1, so the second dot
        // is the highlighted one.
        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertDot(main, R.id.dot1, R.drawable.shape_gray);
        assertDot(main, R.id.dot2, R.drawable.shape_round);
        assertDot(main, R.id.dot3, R.drawable.shape_gray);
        pager.getChildAt(1).performClick();
        Intent intent = waitForStarted(ShareWebViewActivity.class);
        assertEquals("如何开通图文咨询", intent.getStringExtra("title"));
        ShareWebViewActivity share = start(ShareWebViewActivity.class, intent);
        assertEquals("如何开通图文咨询", text(share, R.id.title));
        assertEquals("http://app.example/web/banner/2", shadowOf((WebView) share.findViewById(R.id.webView)).getLastLoadedUrl());
        // The share request goes to the WeChat SDK, which logs it.
        click(share, R.id.share);
        // No WeChat app here: the request ends in the SDK.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
    }

    @Test
    public void serviceGridOpensOrdersAddsAndDeletes() throws Exception {
        MainActivity main = signIn();
        // The first tile's name showing means the service list has loaded.
        waitFor(() -> "图文咨询".equals(tileName(main, R.id.service_1)));
        tile(main, R.id.service_1).performClick();
        Intent orders = waitForStarted(MyOrderActivity.class);
        // The first tile opens the orders for service 1.
        assertEquals(1L, orders.getLongExtra("serviceId", 0));
        MyOrderActivity list = start(MyOrderActivity.class, orders);
        idleFor(500);
        ExpandableListView months = (ExpandableListView) list.findViewById(R.id.expendlist);
        waitFor(() -> months.getExpandableListAdapter() != null);
        // The orders arrive grouped into two months.
        assertEquals(2, months.getExpandableListAdapter().getGroupCount());

        // The third tile opens the service picker; picking the first item and pressing the title
        // bar's right text leads to the add form.
        tile(main, R.id.service_3).performClick();
        ServiceItemActivity picker = start(ServiceItemActivity.class, waitForStarted(ServiceItemActivity.class));
        ListView items = (ListView) picker.findViewById(R.id.listView);
        waitFor(() -> items.getAdapter() != null);
        items.performItemClick(null, 0, 0);
        click(picker, R.id.rightText);
        ServiceAddActivity add = start(ServiceAddActivity.class, waitForStarted(ServiceAddActivity.class));
        type(add, R.id.service_name_edit, "夜间急诊");
        type(add, R.id.service_desc_edit, "晚上八点后");
        add.findViewById(R.id.rightText).performClick();
        // The new service fills the third tile once saved.
        waitFor(() -> "夜间急诊".equals(tileName(main, R.id.service_3)));

        // The fifth tile switches the grid into delete mode, which shows each tile's delete badge.
        tile(main, R.id.service_5).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.service_1).findViewById(R.id.delete).getVisibility());
        // In delete mode a tile click asks for confirmation instead of opening the service.
        tile(main, R.id.service_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该服务？", ((TextView) confirm.findViewById(R.id.hint)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        // After the first service is deleted the next one moves into the first tile, and the
        // server keeps two services.
        waitFor(() -> "预约门诊".equals(tileName(main, R.id.service_1)));
        assertEquals(2, api("GET", "/service", Constant.TOKEN, null).getJSONArray("data").size());
    }

    @Test
    public void qrCardShowsTheProfile() throws Exception {
        MainActivity main = signInAndLoad(DOCTOR_PHONE);
        click(main, R.id.qrcodeText);
        ShowQRCodeActivity card = start(ShowQRCodeActivity.class, waitForStarted(ShowQRCodeActivity.class));
        assertEquals("张明", text(card, R.id.real_name));
        assertEquals("心血管内科", text(card, R.id.job));
        assertEquals("北京协和医院", text(card, R.id.hospital));
    }

    @Test
    public void patientListTitleBarOffersAddByPhoneAndTheQrCard() throws Exception {
        MainActivity main = signInAndLoad(DOCTOR_PHONE);
        click(main, R.id.rl_address_book);
        click(main, R.id.right);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.rl_phone).performClick();
        waitForStarted(PhoneActivity.class);
        pop.getContentView().findViewById(R.id.rl_qr).performClick();
        waitForStarted(ShowQRCodeActivity.class);
        main.getTitlebar().getDoctorButton().performClick();
        assertEquals(View.GONE, main.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void qrCardBeforeTheProfileArrivesSaysItIsLoading() throws Exception {
        start(ShowQRCodeActivity.class);
        waitForToast("正在加载个人信息，请稍候");
    }

    @Test
    public void helpListsTheQuestionsAndDialsCustomerService() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.helpText);
        HelpActivity help = start(HelpActivity.class, waitForStarted(HelpActivity.class));
        // The help list shows nine question groups.
        assertEquals(9, ((ExpandableListView) help.findViewById(R.id.lincom_help)).getExpandableListAdapter().getGroupCount());
        click(help, R.id.call_to_service);
        // Calling customer service starts a dial intent rather than placing the call.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());
    }

    /** Signs in through the login screen and waits until the main screen has the profile it gates the tabs on. */
    private MainActivity signInAndLoad(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        MainActivity main = start(MainActivity.class, waitForStarted(MainActivity.class));
        // The main screen holds the loaded profile in its private field me, read here by
        // reflection; the tabs are gated on the profile, so tests wait until it is set.
        Field me = MainActivity.class.getDeclaredField("me");
        me.setAccessible(true);
        waitFor(() -> me.get(main) != null);
        return main;
    }

    private void assertTab(MainActivity main, int viewInTab, String title) {
        // Runs queued main-thread work so the tab switch has been applied before checking.
        idleFor(0);
        // isShown also requires every ancestor to be visible, so a view in a hidden tab fails.
        assertTrue(main.findViewById(viewInTab).isShown());
        if (title != null) {
            assertEquals(title, text(main, R.id.title));
        }
    }

    private static void assertDot(MainActivity main, int dot, int drawable) {
        // Compares the resource the dot's drawable was made from, since drawable objects cannot be
        // compared directly.
        assertEquals(drawable, shadowOf(((ImageView) main.findViewById(dot)).getDrawable()).getCreatedFromResId());
    }

    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static View tile(MainActivity main, int id) {
        // Clicks go to each tile's inner layout, which takes the tile's clicks.
        return main.findViewById(id).findViewById(R.id.layout_all);
    }

    private static String tileName(MainActivity main, int id) {
        TextView name = (TextView) main.findViewById(id).findViewById(R.id.service_name);
        // A hidden name gives null, so a poll never matches text left on an empty tile.
        return name.isShown() ? name.getText().toString() : null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls the backend directly, as another client of it would. */
    private static JSONObject api(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // The auth header is only sent when a token is given.
            c.setRequestProperty(Constant.X_AUTH_TOKEN, token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Writing the body turns the request into one with a JSON payload.
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed call fails the test instead of
        // returning an error body.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void signingInAgainLoadsEachBannerPictureOnce() throws Exception {
        for (int i = 0; i < 2; i++) {
            AutoScrollViewPager pager = (AutoScrollViewPager) signIn().findViewById(R.id.view_pager);
            waitFor(() -> pager.getAdapter() != null);
        }
        // Three banner pictures after two sign-ins: a second load that added them again would
        // leave six.
        assertEquals(3, Constant.imageIdList.size());
    }
}
