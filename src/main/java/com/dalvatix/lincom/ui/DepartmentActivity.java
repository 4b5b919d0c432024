/*
 * Lists departments loaded from the server, and tapping one opens DepartmentDetailActivity with
 * that department's details. initData stores the activity in a static field so that the detail
 * screen can close this list after a choice. The empty layout shows loading or error, and tapping
 * it fetches the list again.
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
import com.dalvatix.lincom.adapter.DepartmentAdapter;
import com.dalvatix.lincom.domain.job.Department;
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

public class DepartmentActivity extends KJActivity {
    /**
     * Set on every initData; DepartmentDetailActivity calls finish on it after a department is
     * saved.
     */
    public static DepartmentActivity instance;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    @BindView(id = R.id.listView)
    private ListView mListView;

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    /**
     * Replaced as a whole by each successful load rather than filled in place.
     */
    private List<Department> mDatas = new ArrayList<Department>();
    private DepartmentAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_list);
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;

        getDepartment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                getDepartment();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                Bundle mBundle = new Bundle();
                // The tapped row's details go under the "detail" key, which is the key
                // DepartmentDetailActivity reads its list from.
                mBundle.putParcelableArrayList("detail", mDatas.get(arg2)
                        .getDetails());
                showActivity(aty, DepartmentDetailActivity.class, mBundle);
            }
        });
    }

    private void getDepartment() {
        VolleyHttp.getInstance().get(Constant.GET_DEPARTMENT,
                true,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String t) {
                        KJLoger.debug(t);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(t);
                            if (obj.optInt("status") == 0) {
                                // fastjson parses the "data" array into Department objects, and a
                                // new adapter is bound on every successful load.
                                mDatas = JSON.parseArray(obj.getString("data"),
                                        Department.class);
                                adapter = new DepartmentAdapter(mListView,
                                        mDatas);
                                mListView.setAdapter(adapter);
                                mEmptyLayout.dismiss();
                            } else {
                                ViewInject.toast(obj.getString("message"));
                                // A refused request shows the server message and the error state,
                                // which can be tapped to retry.
                                mEmptyLayout.setErrorType(3);
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and shown as an error, which can be
                            // tapped to retry.
                            e.printStackTrace();
                            mEmptyLayout.setErrorType(3);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures show the same retryable error state.
                        mEmptyLayout.setErrorType(3);
                    }
                }, null);
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            aty.finish();
        }
    };
}
