/*
 * Lists the sub-departments handed over in the "detail" extra and, on a tap, posts the choice as
 * the doctor's job department to the profile URL. No network fetch is made for the list itself. On
 * success it updates the cached doctor info, closes both this screen and the department list, and
 * posts MineFragmentRefreshEvent so that listeners can reload.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.DetailAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.job.Detail;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class DepartmentDetailActivity extends KJActivity {

    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    @BindView(id = R.id.listView)
    private ListView mListView;

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    private List<Detail> mDatas = new ArrayList<>();
    private DetailAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_list);
    }

    @Override
    public void initData() {
        super.initData();
        // The list comes only from the intent; without a "detail" extra this is null.
        mDatas = getIntent().getParcelableArrayListExtra("detail");
        adapter = new DetailAdapter(mListView, mDatas);
        mListView.setAdapter(adapter);
        // The empty layout is dismissed straight away because the data is already local.
        mEmptyLayout.dismiss();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // The tapped row's name and id become the new department.
                submit(mDatas.get(arg2).getName(), mDatas.get(arg2).getId());
            }
        });
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            aty.finish();
        }
    };

    /**
     * Builds the body {"job":{"department":name,"departmentId":id}}, so "Cardiology" with id 12
     * posts {"job":{"department":"Cardiology","departmentId":12}}. The progress dialog is
     * cancelled on both success and error.
     */
    private void submit(final String department, final int id) {
        final ProgressDialog dialog = ViewInject.getprogress(aty,
                getResources().getString(R.string.send_request), false);

        JSONObject valueMap = new JSONObject();
        final JSONObject value = new JSONObject();
        try {
            valueMap.put("department", department);
            valueMap.put("departmentId", id);
            value.put("job", valueMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dialog.cancel();
                        KJLoger.debug("log:" + obj.toString());
                        try {
                            if (obj.optInt("status") == 0) {
                                // The cached doctor info is updated only when it has been loaded.
                                // Otherwise a loading message is shown and both screens stay open,
                                // although the server has already accepted the change.
                                if (SessionManager.getInstance().getDoctorInfo() != null) {
                                    SessionManager.getInstance().getDoctorInfo().getJob()
                                            .setDepartment(department);
                                    SessionManager.getInstance().getDoctorInfo().getJob()
                                            .setDepartmentId(id);
                                    finish();
                                    // Assumes DepartmentActivity has set its static instance, as
                                    // it does when it opens this screen. The event is posted after
                                    // both screens close.
                                    DepartmentActivity.instance.finish();
                                    EventBus.getDefault().post(new MineFragmentRefreshEvent());
                                } else {
                                    ViewInject.toast(getString(R.string.loding_info));
                                }
                            } else {
                                // A non-zero status shows the server message and keeps the list
                                // open for another choice.
                                ViewInject.toast(obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog, leaving the list open to try
                        // again.
                        dialog.cancel();
                    }
                }, null);
    }
}
