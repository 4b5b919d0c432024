/*
 * Shows the doctor's income: a total amount and an expandable list of deals. refresh GETs the
 * income endpoint for page 1, reads the first object of the "data" array, shows its "total", and
 * parses its "deals" into Deals objects with fastjson. Each successful reply builds a new adapter
 * and expands every group. refresh is called from initData and again 500 ms after initWidget, so a
 * later reply replaces the list built by an earlier one.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.IncomeListExpandableListViewAdapter;
import com.dalvatix.lincom.domain.Deals;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class MyIncomeActivity extends KJActivity {

    @BindView(id = R.id.expendlist)
    private  ExpandableListView expendlist;
    
    @BindView(id = R.id.back)
    private RelativeLayout back;
    @BindView(id = R.id.show_income)
    private TextView show_income;
    
    private IncomeListExpandableListViewAdapter adapter;
    /**
     * Activity context handed to the adapter's constructor.
     */
    private Context cxt = this;
    List<Deals> list;
    
    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lincom_my_income);
    }
    
    @Override
    public void initData() {
        super.initData();
        refresh();
    }
    public void refresh() {
        VolleyHttp.getInstance().get(Constant.DOCTOR + "income/1", true,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        KJLoger.debug(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.optInt("status");
                            if (status == 0) {
                                // Only the first element of "data" is used; it holds both the
                                // total and the deals.
                                JSONObject obj = jsonObject.optJSONArray("data").optJSONObject(0);
                                double allTotal = obj.optDouble("total");
                                list = JSON.parseArray(obj.optString("deals"), Deals.class);
                                // Example: a total of 12.5 is shown as "￥12.5元".
                                show_income.setText("￥" + allTotal + "元");
                                adapter = new IncomeListExpandableListViewAdapter(cxt);
                                adapter.setAct(aty);
                                adapter.setGroup_list(list);
                                expendlist.setAdapter(adapter);
                                // Expands every group so all deals are visible without tapping.
                                for(int i = 0; i < adapter.getGroupCount() ; i++){
                                    expendlist.expandGroup(i);
                                 }
                                
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                }, null);

    }
    
    @Override
    public void initWidget() {
        super.initWidget();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passing null removes the default expand/collapse arrow from group rows.
        expendlist.setGroupIndicator(null);

        // Loads the list a second time after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }


   
}
