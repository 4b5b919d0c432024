/*
 * Robolectric tests drive the service screens the way a user would: each test signs in, reaches
 * ServiceSupportActivity through the Mine tab, then goes through the item picker
 * (ServiceItemActivity) and the service form (ServiceAddActivity). The helpers assume that order:
 * openServices stores the list screen's controller in the services field, pick expects a picker
 * launch that an earlier click started, and submit fills and sends the form. A reload is forced by
 * pausing and resuming that controller. Every wait polls a condition until the list's adapter and
 * its drawn rows reach the expected count.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.domain.ServiceSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32 to 34: my services from the Mine tab, adding and editing one, picking its items. */
public class ServiceJobsTest extends AppTestBase {

    /**
     * Set by openServices and used by the tests and picksOf to pause and resume the list screen,
     * which makes it reload; it is null until openServices has run.
     */
    private ActivityController<ServiceSupportActivity> services;

    /** Signs in and opens the service list from the Mine tab, as the user does. */
    private ListView openServices() throws Exception {
        MainActivity main = signIn();
        // The Mine tab works from the signed-in doctor's profile in SessionManager, so the clicks
        // wait until that profile is loaded.
        waitFor(() -> SessionManager.getInstance().getDoctorInfo() != null);
        click(main, R.id.rl_me);
        click(main, R.id.mine_service);
        // The click only records the launch intent; the activity is then built from that same
        // intent, so it gets whatever extras the Mine tab put in it.
        Intent intent = waitForStarted(ServiceSupportActivity.class);
        services = Robolectric.buildActivity(ServiceSupportActivity.class, intent).setup();
        return (ListView) services.get().findViewById(R.id.listView);
    }

    private void waitForRows(ListView list, int count) throws Exception {
        // Both counts are checked because the adapter can hold the rows before the ListView has
        // laid them out, and the tests read drawn children through getChildAt.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the service form and submits it; returns the toast shown, or null when the form closed. */
    private String submit(ServiceAddActivity form, String name, String price, String desc) throws Exception {
        // Clearing earlier toasts first means any toast seen afterwards came from this submit.
        ShadowToast.reset();
        type(form, R.id.service_name_edit, name);
        type(form, R.id.service_amount_edit, price);
        type(form, R.id.service_desc_edit, desc);
        click(form, R.id.rightText);
        // The form either closes after a successful save or shows a validation toast, and
        // whichever happens first ends the wait.
        waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
        return form.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the item picker the app opened, toggles the given rows and taps "next". */
    private ServiceAddActivity pick(int... rows) throws Exception {
        ServiceItemActivity picker = picker();
        for (int row : rows) {
            toggle(picker, row);
        }
        click(picker, R.id.rightText);
        // Tapping next on the picker starts the form, which is built from that launch intent and
        // returned for filling.
        return start(ServiceAddActivity.class, waitForStarted(ServiceAddActivity.class));
    }

    private ServiceItemActivity picker() throws Exception {
        ServiceItemActivity picker = start(ServiceItemActivity.class, waitForStarted(ServiceItemActivity.class));
        // The picker offers four items in the test data, so callers pass rows 0 to 3.
        waitForRows(picker.findViewById(R.id.listView), 4);
        return picker;
    }

    private static void toggle(ServiceItemActivity picker, int row) {
        ((ListView) picker.findViewById(R.id.listView)).performItemClick(null, row, row);
    }

    /** The rows the picker shows as picked once the service list has reloaded and its row is tapped. */
    private List<Integer> picksOf(ListView list, int count, int row) throws Exception {
        // The old adapter is kept so the wait below can tell that the reload replaced it, rather
        // than seeing the old rows still drawn.
        Object shown = list.getAdapter();
        services.pause().resume();
        waitFor(() -> list.getAdapter() != shown && list.getChildCount() == count);
        // Tapping a service row opens the picker for that service, whose selected markers show the
        // items the server saved.
        list.performItemClick(list.getChildAt(row), row, row);
        ListView items = picker().findViewById(R.id.listView);
        List<Integer> picked = new ArrayList<>();
        // Only the four rows the picker waited for are read.
        for (int i = 0; i < 4; i++) {
            if (items.getChildAt(i).findViewById(R.id.selected).getVisibility() == View.VISIBLE) {
                picked.add(i);
            }
        }
        return picked;
    }

    @Test
    public void job32_serviceListAndItsLimitOfSeven() throws Exception {
        ListView list = openServices();
        // The test data starts with two services, so the loop adds services 3 to 7.
        waitForRows(list, 2);
        assertEquals("图文咨询", text(list.getChildAt(0), R.id.service_name));
        assertEquals("30元", text(list.getChildAt(0), R.id.price));
        assertEquals("120元", text(list.getChildAt(1), R.id.price));
        for (int i = 3; i <= 7; i++) {
            click(services.get(), R.id.rightText);
            ServiceAddActivity form = pick(0);
            // Picking item 0 fills in its reference price of 100 as the amount.
            assertEquals("100", ((TextView) form.findViewById(R.id.service_amount_edit)).getText().toString());
            // null means the form closed, so the save passed every check.
            assertNull(submit(form, "服务" + i, "100", "说明"));
        }
        // The reload shows seven rows, with the newest one last.
        services.pause().resume();
        waitForRows(list, 7);
        assertEquals("服务7", text(list.getChildAt(6), R.id.service_name));
        // With seven services, the add button only shows the limit toast; the empty queue of
        // started activities shows that nothing was launched.
        click(services.get(), R.id.rightText);
        waitForToast("最多添加7项服务");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void job33_editAServiceAndTheChecksOfTheForm() throws Exception {
        ListView list = openServices();
        waitForRows(list, 2);
        // Tapping an existing row opens the picker for that service; pick() with no rows keeps its
        // items and goes straight to the form, which is filled from the service.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ServiceAddActivity form = pick();
        assertEquals("预约门诊", ((TextView) form.findViewById(R.id.service_name_edit)).getText().toString());
        assertEquals("120", ((TextView) form.findViewById(R.id.service_amount_edit)).getText().toString());

        // The checks fire one at a time: empty name, empty amount, empty description, then an
        // amount of 0.5, each with its own hint. The form stays open, so the same form is reused
        // for every try.
        assertEquals(app.getString(R.string.service_name_hint), submit(form, "", "150", "周二上午"));
        assertEquals(app.getString(R.string.service_amount_hint), submit(form, "预约门诊", "", "周二上午"));
        assertEquals(app.getString(R.string.service_desc_hint), submit(form, "预约门诊", "150", ""));
        assertEquals(app.getString(R.string.service_amount_hint_2), submit(form, "预约门诊", "0.5", "周二上午"));
        // 150.8 is accepted, and the list row below is expected to show 150元 for it.
        assertNull(submit(form, "专家门诊", "150.8", "周二上午"));
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        services.pause().resume();
        // The wait is on the row's text because the row count stays at two after an edit.
        waitFor(() -> "专家门诊".equals(text(list.getChildAt(1), R.id.service_name)));
        assertEquals("150元", text(list.getChildAt(1), R.id.price));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void job34_pickServiceItems() throws Exception {
        ListView list = openServices();
        waitForRows(list, 2);
        click(services.get(), R.id.rightText);
        ServiceItemActivity picker = picker();
        ListView items = picker.findViewById(R.id.listView);
        // Item labels carry the item's reference price.
        assertEquals("电话咨询（参考价50元）", text(items.getChildAt(1), R.id.service_name));
        // Tapping next with nothing picked shows a hint toast and starts no form.
        click(picker, R.id.rightText);
        waitForToast(app.getString(R.string.service_item_hint));
        assertNull(shadowOf(app).getNextStartedActivity());
        toggle(picker, 0);
        toggle(picker, 1);
        click(picker, R.id.rightText);
        ServiceAddActivity form = start(ServiceAddActivity.class, waitForStarted(ServiceAddActivity.class));
        assertNull(submit(form, "图文加电话", "80", "先图文后电话"));
        assertTrue("the picker closes with the form", picker.isFinishing());
        // The new service is the third row (index 2), and reopening it shows items 0 and 1 picked.
        assertEquals(Arrays.asList(0, 1), picksOf(list, 3, 2));

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Only row 3 ends up picked, so this service already had item 2 and tapping it cleared the
        // pick.
        assertNull(submit(pick(2, 3), "预约门诊", "120", "周二、周四上午"));
        assertEquals(Arrays.asList(3), picksOf(list, 3, 1));
    }

    @Test
    public void aPriceWithAZeroAfterThePointAndAReloadTheServerRefuses() throws Exception {
        // The price is set before the list opens: the screen loads twice as it opens, and a later change could
        // race with the second load.
        List<JSONObject> stored = serverField("services");
        // 100.05 has a zero after the decimal point; the asserts below expect it unchanged in the
        // model and in full in the form.
        stored.get(0).put("price", 100.05);
        ListView list = openServices();
        waitForRows(list, 2);
        // A delta of 0 requires an exact match.
        assertEquals(100.05, ((ServiceSupport) list.getAdapter().getItem(0)).getPrice(), 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("100.05", ((TextView) pick().findViewById(R.id.service_amount_edit)).getText().toString());

        // A service whose item the server no longer knows makes the reload fail; the rows shown stay usable.
        JSONObject broken = new JSONObject();
        // The copy of the second service gets a new id and an item id the server does not know.
        broken.putAll(stored.get(1));
        broken.put("id", 99);
        broken.put("items", Arrays.asList(999));
        stored.add(broken);
        services.pause().resume();
        // The failed reload shows the server's error toast and leaves the old rows in place.
        waitForToast("服务项不存在");
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The second row still opens the picker with that service's id, 2.
        assertEquals(2, waitForStarted(ServiceItemActivity.class).getIntExtra("id", 0));
    }
}
