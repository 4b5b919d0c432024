/*
 * Lists the user's orders grouped by month. If a positive serviceId comes in the intent, only that
 * service's deals are shown. refresh picks the URL, GETs it, takes the first TMyIncome from the
 * "data" array and feeds its monthly deals to an expandable list. It then switches the EmptyLayout
 * overlay between the NO_ORDER state and hidden. The load runs once, 500 ms after initWidget.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.OrderListExpandableListViewAdapter;
import com.dalvatix.lincom.domain.TDealMonth;
import com.dalvatix.lincom.domain.TMyIncome;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class MyOrderActivity extends KJActivity {

    @BindView(id = R.id.expendlist)
    private ExpandableListView expendlist;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    
    private OrderListExpandableListViewAdapter adapter;
    private Context cxt = this;
    /**
     * -1 means no service was given; setRootView reads the "serviceId" extra with the same
     * default.
     */
    private long serviceId = -1;

    /**
     * This field is only ever the empty list created here; refresh fills a local list of the same
     * name instead.
     */
    private List<TDealMonth> datas = new ArrayList<TDealMonth>();

    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lincom_my_order);
        serviceId = this.getIntent().getLongExtra("serviceId", -1);
    }

    private void refresh() {
        String url = Constant.MY_INCOMES + "/1";
        // Only ids above zero pick the per-service URL. Example: serviceId 42 fills SERVICE_DEAL
        // with page 1 and 42; otherwise MY_INCOMES with "/1" is used.
        if (serviceId > 0) {
            url = String.format(Constant.SERVICE_DEAL, 1, serviceId);
        }
        VolleyHttp.getInstance().get(url, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        TMyIncome myIncome = JSON.parseArray(jsonObject.optString("data"), TMyIncome.class).get(0);
                        // This local list shadows the field, so the error handler, which checks
                        // the field, always sees size zero and shows NO_ORDER.
                        List<TDealMonth> datas = myIncome.getDeals();
                        
                        // The adapter is built only for a non-empty list; the empty case is left
                        // to setEmptyLayout.
                        if ( null != datas && datas.size() > 0 ) {
                            adapter = new OrderListExpandableListViewAdapter(cxt);
                            adapter.setAct(aty);
                            adapter.setGroup_list(datas);
                            expendlist.setAdapter(adapter);
                            // Only the first month is expanded; the others start collapsed.
                            expendlist.expandGroup(0);
                        }
                        setEmptyLayout(datas);
                    } else {
                       // A non-zero status shows the server's "message" text as a toast.
                       ViewInject.toast(jsonObject.optString("message") );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (datas.size() <= 0){
                    mEmptyLayout.setErrorType(EmptyLayout.NO_ORDER);
                }else {
                    mEmptyLayout.dismiss();
                }
            }
        }, null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();

        // The first load is delayed 500 ms after the widgets are set up.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }

    private void initTitle() {
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle("我的订单");
        titlebar.setOnLeftButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * A null or empty list shows the NO_ORDER overlay; otherwise the overlay is hidden so the list
     * shows.
     */
    private void setEmptyLayout(List<TDealMonth> docs) {
        if (docs == null || docs.size() <= 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_ORDER);
        } else {
            mEmptyLayout.dismiss();
        }
    }

}
