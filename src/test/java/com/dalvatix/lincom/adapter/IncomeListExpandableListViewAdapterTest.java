package com.dalvatix.lincom.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.dalvatix.lincom.domain.Deal;
import com.dalvatix.lincom.domain.Deals;
import com.dalvatix.lincom.ui.IncomeDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on an income row opens IncomeDetailActivity with the six fields it shows. */
@RunWith(RobolectricTestRunner.class)
public class IncomeListExpandableListViewAdapterTest {

    @Test
    public void childClickOpensIncomeDetail() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Deal deal = new Deal();
        deal.setId(57);
        deal.setPatientName("王五");
        deal.setPatientDesc("头痛");
        deal.setPrice("100");
        deal.setCreatedTs(1458000000000L);
        deal.setServiceName("上门服务");
        deal.setStatus("已完成");
        Deals month = new Deals();
        month.setMonth("2016年3月");
        month.setDeals(Collections.singletonList(deal));

        IncomeListExpandableListViewAdapter adapter = new IncomeListExpandableListViewAdapter(act);
        adapter.setAct(act);
        adapter.setGroup_list(Collections.singletonList(month));
        adapter.getChildView(0, 0, true, null, new ExpandableListView(act)).performClick();

        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(IncomeDetailActivity.class.getName(), started.getComponent().getClassName());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1458000000000L));
        assertArrayEquals(new String[]{"王五", "100", time, "上门服务", "57", "已完成"},
                started.getStringArrayExtra("data"));
    }
}
