/*
 * Drives the order and income screens through Robolectric as a signed-in doctor and checks what
 * the seeded server data shows on them. signInAs logs in and keeps the main screen in a field.
 * orders taps a home tile and waits until the expandable list reaches a given row count. openOrder
 * taps a row and waits until the detail screen shows the expected patient. Row positions, counts
 * and labels all come from the seeded data, so they must change together with it. Every test signs
 * in first, because only that step sets the main field.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 35 to 37: my orders by month, one order accepted or refused, my income and one income record. */
public class OrderJobsTest extends AppTestBase {

    /**
     * Main screen of the current sign-in, set only by signInAs. The tests find the home tiles
     * through it, so it is null until a test has signed in.
     */
    private MainActivity main;

    /**
     * Logs in through the login screen, then waits until the session holds the profile of the
     * doctor with this id. This way later taps on the main screen act on that doctor's data and
     * not on an empty or earlier session.
     */
    private void signInAs(String phone, int id) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        main = start(MainActivity.class, waitForStarted(MainActivity.class));
        waitFor(() -> SessionManager.getInstance().getDoctorInfo() != null
                && SessionManager.getInstance().getDoctorInfo().getId() == id);
    }

    /** Opens the order list the given tile of the home screen leads to, once its rows are there. */
    private ExpandableListView orders(View tile, int rows) throws Exception {
        tile.performClick();
        MyOrderActivity screen = start(MyOrderActivity.class, waitForStarted(MyOrderActivity.class));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expendlist);
        // The fixed idle lets the screen start loading before the adapter is polled. The expected
        // count covers group headers as well as order rows.
        idleFor(500);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The row at a position of the list as drawn, groups and the children of expanded groups in order. */
    private static View row(ExpandableListView list, int position) {
        // Passing null as the recycled view makes the adapter build a new row on every call, so a
        // row read after a data change shows that change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waiting for the patient's name proves two things: the right order opened, and its data has
     * loaded before any field is read.
     */
    private OrderDetailActivity openOrder(ExpandableListView list, int position, String patient) throws Exception {
        row(list, position).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, waitForStarted(OrderDetailActivity.class));
        waitFor(() -> patient.equals(text(detail, R.id.real_name)));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void job35_myOrdersByMonthAllOrOneServices() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        // Doctor 1's full list: position 0 is the first month header, the orders under it follow,
        // and position 5 is the header of the earlier month.
        ExpandableListView all = orders(main.findViewById(R.id.my_order), 6);
        assertEquals("2025年06月", text(row(all, 0), R.id.txt));
        View first = row(all, 1);
        assertEquals("陈静", text(first, R.id.real_name));
        assertEquals("图文咨询", text(first, R.id.order_type));
        assertEquals("待接单", text(first, R.id.status));
        assertEquals("已接单", text(row(all, 3), R.id.status));
        assertEquals("2025年05月", text(row(all, 5), R.id.txt));

        // The second service tile is filled in later, so its service name is awaited before its
        // tile is tapped to open the list for that one service.
        waitFor(() -> "预约门诊".equals(text(main.findViewById(R.id.service_2), R.id.service_name)));
        ExpandableListView one = orders(main.findViewById(R.id.service_2).findViewById(R.id.layout_all), 4);
        assertEquals("刘洋", text(row(one, 1), R.id.real_name));
        assertEquals("预约门诊", text(row(one, 2), R.id.order_type));
        assertEquals("已接单", text(row(one, 2), R.id.status));
        assertEquals("2025年05月", text(row(one, 3), R.id.txt));
    }

    @Test
    public void job36_anOrderAndAcceptingIt() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        ExpandableListView list = orders(main.findViewById(R.id.my_order), 6);
        OrderDetailActivity detail = openOrder(list, 1, "陈静");
        assertEquals("30元", text(detail, R.id.amount));
        assertEquals("13900000001", text(detail, R.id.contact));
        assertEquals("线上", text(detail, R.id.place));
        assertEquals("张明", text(detail, R.id.treat_doctor));
        assertEquals("张明", text(detail, R.id.private_doctor));
        // The expected time is formatted with the same utility and pattern the screen uses, so the
        // assertion does not rest on a hand-written date string.
        assertEquals(Utils.timestamp2Str(1749438600000L, Constant.TIME_FORMAT), text(detail, R.id.order_time));
        assertEquals("待接单", text(detail, R.id.order_status));

        // Accepting updates the status on the open screen and shows the status row. Reopening the
        // row afterwards checks that the change was stored and that the accept buttons are then
        // hidden.
        click(detail, R.id.accept_order);
        waitFor(() -> "已接单".equals(text(detail, R.id.order_status)));
        assertEquals(View.VISIBLE, visibility(detail, R.id.rl_status));

        OrderDetailActivity again = openOrder(list, 1, "陈静");
        assertEquals("已接单", text(again, R.id.order_status));
        assertEquals(View.GONE, visibility(again, R.id.mr_accept));
    }

    @Test
    public void job36_refusingNeedsAReasonAndTheTreatingDoctor() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        ExpandableListView list = orders(main.findViewById(R.id.my_order), 6);
        // Position 4 is an order of the same patient whose treating doctor is someone else, so
        // neither accept nor refuse may act on it.
        OrderDetailActivity other = openOrder(list, 4, "陈静");
        assertEquals("李华", text(other, R.id.treat_doctor));
        // The dialog is taken before the taps, so the later assertSame proves that neither tap
        // opened a new dialog; only the not-treating-doctor toast appears.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(other, R.id.accept_order);
        click(other, R.id.refuse_order);
        waitForToast(app.getString(R.string.not_treat_doctor));
        assertSame(shown, ShadowDialog.getLatestDialog());

        OrderDetailActivity detail = openOrder(list, 2, "刘洋");
        click(detail, R.id.refuse_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with no reason must be refused with the reason prompt before a reason is
        // typed and submitted again.
        dialog.findViewById(R.id.submit).performClick();
        waitForToast(app.getString(R.string.refuse_reson));
        ((EditText) dialog.findViewById(R.id.reason)).setText("当天停诊");
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> "已拒绝".equals(text(detail, R.id.order_status)));
        assertEquals("当天停诊", text(detail, R.id.refuse));

        // Reopening checks that the refusal and its reason were stored: the status row and reason
        // row show them, and the refuse buttons are gone.
        OrderDetailActivity again = openOrder(list, 2, "刘洋");
        assertEquals("已拒绝", text(again, R.id.treatOrRefuse));
        assertEquals("当天停诊", text(again, R.id.refuse));
        assertEquals(View.VISIBLE, visibility(again, R.id.rl_refuse_reason));
        assertEquals(View.GONE, visibility(again, R.id.mr_refuse));
    }

    /** Seeded doctor 13800000003 has one order in each state, 0 to 7, newest first. */
    @Test
    public void orderStatusLabelsAndColours() throws Exception {
        signInAs("13800000003", 3);
        // Nine rows are the single month header followed by the eight orders, so the order with
        // status s sits at row s + 1.
        ExpandableListView list = orders(main.findViewById(R.id.my_order), 9);
        String[] labels = {"待接单", "已接单", "已拒绝", "已就诊", "已取消", "已退款", "已评价", "已完成"};
        int blue = app.getResources().getColor(R.color.sys_blue), gray = app.getResources().getColor(R.color.footer_text_color);
        String[] shown = new String[8];
        for (int status = 0; status < 8; status++) {
            TextView label = (TextView) row(list, status + 1).findViewById(R.id.status);
            assertEquals(labels[status], label.getText().toString());
            // Only the pending state, status 0, gets the blue text colour and blue border; every
            // other state is grey.
            assertEquals(status == 0 ? blue : gray, label.getCurrentTextColor());
            assertEquals(status == 0 ? R.drawable.shape_home_button_border_blue : R.drawable.shape_home_button_border_gray,
                    shadowOf(label.getBackground()).getCreatedFromResId());
            OrderDetailActivity detail = openOrder(list, status + 1, "孙磊");
            assertEquals(labels[status], text(detail, R.id.order_status));
            assertEquals(status == 0 ? View.VISIBLE : View.GONE, visibility(detail, R.id.mr_accept));
            // The status row text is recorded only when the row is visible, so a null entry marks
            // a state that has no status row.
            shown[status] = visibility(detail, R.id.rl_status) == View.VISIBLE ? text(detail, R.id.treatOrRefuse) : null;
        }
        // Only the pending order hides the status row; every other state shows its own label
        // there.
        assertArrayEquals(new String[]{null, "已接单", "已拒绝", "已就诊", "已取消", "已退款", "已评价", "已完成"}, shown);
    }

    @Test
    public void job37_myIncomeAndOneIncomeRecord() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        main.findViewById(R.id.my_income).performClick();
        MyIncomeActivity income = start(MyIncomeActivity.class, waitForStarted(MyIncomeActivity.class));
        ExpandableListView list = (ExpandableListView) income.findViewById(R.id.expendlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // The total income is shown with a currency sign and the unit, while the price on a record
        // row below is a bare number.
        assertEquals("￥200.0元", text(income, R.id.show_income));
        assertEquals("2025年04月", text(row(list, 4), R.id.txt));
        // Row 1 is the first income record under the first month header at row 0.
        View record = row(list, 1);
        assertEquals("陈静", text(record, R.id.real_name));
        assertEquals("120", text(record, R.id.price));

        record.performClick();
        IncomeDetailActivity detail = start(IncomeDetailActivity.class, waitForStarted(IncomeDetailActivity.class));
        // The six detail fields are read in a fixed order into one array, so they can be compared
        // in a single assertion.
        String[] shown = new String[6];
        int[] ids = {R.id.payer, R.id.payment, R.id.pay_time, R.id.income_type, R.id.income_id, R.id.income_status};
        for (int i = 0; i < 6; i++) {
            shown[i] = text(detail, ids[i]);
        }
        assertArrayEquals(new String[]{"陈静", "120", Utils.timestamp2Str(1748917200000L, Constant.TIME_FORMAT), "预约门诊",
                "D0001", "已到账"}, shown);

        // The company intro row opens its page once the message groups have arrived.
        Intent[] page = new Intent[1];
        // The click sits inside the condition, so it is repeated each time the condition is
        // checked, until the started intent carries a url extra.
        waitFor(() -> {
            click(detail, R.id.rl_lincom);
            page[0] = shadowOf(app).getNextStartedActivity();
            return page[0].getStringExtra("url") != null;
        });
        // The page must open in the web view screen with the message page address and the company
        // intro title.
        assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("http://app.example/web/message/4", page[0].getStringExtra("url"));
        assertEquals("公司简介", page[0].getStringExtra("title"));
    }

    @Test
    public void job35_anOrderWithoutPatientShowsNoPatient() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        ExpandableListView all = orders(main.findViewById(R.id.my_order), 6);
        com.dalvatix.lincom.adapter.OrderListExpandableListViewAdapter adapter =
                (com.dalvatix.lincom.adapter.OrderListExpandableListViewAdapter) all.getExpandableListAdapter();
        // Building the first child with no recycled view gives a row that the next call can reuse,
        // and that row's name field still holds the earlier patient.
        View recycled = adapter.getChildView(0, 0, false, null, all);
        assertEquals("陈静", text(recycled, R.id.real_name));
        ((com.dalvatix.lincom.domain.TDealDetail) adapter.getChild(0, 1)).setPatient(null);
        View row = adapter.getChildView(0, 1, false, recycled, all);
        // The reused row must show an empty name rather than keep the earlier patient, while the
        // order type still comes from the order.
        assertEquals("", text(row, R.id.real_name));
        assertEquals("预约门诊", text(row, R.id.order_type));
    }

    @Test
    public void thePatientRowWaitsForTheOrder() throws Exception {
        signInAs(DOCTOR_PHONE, 1);
        // Starts the detail screen directly with id 999, which has no seeded order, bypassing the
        // list.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("id", 999L));
        waitForToast("订单不存在");
        // With no order loaded, tapping the patient row leaves the empty view showing its retry
        // text.
        click(detail, R.id.rl_user);
        assertEquals("加载失败，点击重试", text(detail, R.id.empty_text));
    }
}
