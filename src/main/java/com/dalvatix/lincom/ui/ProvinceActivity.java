/*
 * Shows a list of Province records fetched from Constant.GET_HOSPITAL and opens CityActivity with
 * the cities of the row the user taps. The sequence runs initData → getHospital() → the response
 * listener, which swaps in a freshly parsed mDatas and builds a new ProvinceAdapter over it. The
 * item click handler reads the same mDatas by position, so it always matches the rows on screen.
 * Every failure path leaves the EmptyLayout showing, and tapping it triggers another getHospital()
 * call.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ProvinceAdapter;
import com.dalvatix.lincom.domain.job.Province;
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

public class ProvinceActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    @BindView(id = R.id.listView)
    private ListView mListView;

    /**
     * Holds the rows shown in the list; replaced wholesale on each successful load and indexed
     * directly by the item click handler.
     */
    private List<Province> mDatas = new ArrayList<>();

    /**
     * Assigned in initData, so it points at the most recently initialised ProvinceActivity.
     */
    public static ProvinceActivity instance;
    private ProvinceAdapter adapter;


    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            aty.finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_list);
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        // The first load starts here; a later retry comes only from the EmptyLayout click handler.
        getHospital();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        // Retry path: the layout is put back into NETWORK_LOADING before the request is issued
        // again.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                getHospital();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle mBundle = new Bundle();
                // The city list of the tapped Province goes into the Bundle under "city" as a
                // parcelable array list for CityActivity to read.
                mBundle.putParcelableArrayList("city", mDatas.get(position).getCities());
                showActivity(aty, CityActivity.class, mBundle);
            }
        });
    }


    /**
     * Issues a GET to Constant.GET_HOSPITAL and handles the reply on the listener side: status 0
     * fills the list, while any other status, a JSON parse failure or a Volley error all call
     * setErrorType(3).
     */
    private void getHospital() {
        VolleyHttp.getInstance().get(Constant.GET_HOSPITAL, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String t) {
                KJLoger.debug(t);
                try {
                    JSONObject obj = new JSONObject(t);
                    int status = obj.optInt("status");
                    if (status == 0) {
                        // The "data" field is parsed as a JSON array of Province; a new adapter is
                        // bound so the list and mDatas stay in step.
                        mDatas = JSON.parseArray(obj.getString("data"), Province.class);
                        adapter = new ProvinceAdapter(mListView, mDatas);
                        mListView.setAdapter(adapter);
                        mEmptyLayout.dismiss();

                    } else {
                        ViewInject.toast(obj.getString("message"));
                        // A non-zero status shows the server's "message" text before switching the
                        // layout to the same error type used for network failures.
                        mEmptyLayout.setErrorType(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mEmptyLayout.setErrorType(3);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport-level failure gets the same error type as a bad status, so the retry
                // tap works the same way in both cases.
                mEmptyLayout.setErrorType(3);
            }
        }, null);
    }


}
