/*
 * Lists the doctor titles fetched from the server and, when one is tapped, posts it as the user's
 * job title. getDoctorTitle fills mDatas and the adapter, and the item listener indexes that same
 * list by position, so taps only work after a successful load. submit sends the choice and, on
 * success, updates the cached doctor profile in SessionManager. It then closes the screen and
 * posts MineFragmentRefreshEvent over EventBus so subscribers can reload.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.DoctorTitleAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.job.DoctorTitle;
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

public class DoctorTitleActivity extends KJActivity {
    /**
     * Static reference to the latest instance, set in initData.
     */
    public static DoctorTitleActivity instance;
    @BindView(id = R.id.listView)
    private ListView mListView;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    private DoctorTitleAdapter adapter;
    /**
     * Starts empty and is replaced, not added to, by each successful load.
     */
    private List<DoctorTitle> mDatas = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_list);
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        getDoctorTitle();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry from the empty layout: loading state first, then a new fetch.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                getDoctorTitle();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped title's name and id; position i matches mDatas because the
                // adapter was built on that list.
                submit(mDatas.get(i).getName(),mDatas.get(i).getId());
            }
        });
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aty.finish();
        }
    };

    private void getDoctorTitle() {
        VolleyHttp.getInstance().get(Constant.GET_TITLE, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    if (obj.optInt("status") == 0) {
                        // The parsed list replaces mDatas and a new adapter is set on every
                        // successful fetch, so retries don't append duplicates.
                        mDatas = JSON.parseArray(obj.getString("data"), DoctorTitle.class);
                        adapter = new DoctorTitleAdapter(mListView, mDatas);
                        mListView.setAdapter(adapter);
                        mEmptyLayout.dismiss();
                    } else {
                        ViewInject.toast(obj.getString("message"));
                        mEmptyLayout.setErrorType(3);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the empty layout keeps whatever
                    // state it had.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mEmptyLayout.setErrorType(3);
            }
        }, null);
    }

    private void submit(final String title, final int id) {
        // Both the success and the error listener cancel this dialog, so it ends with the request.
        final ProgressDialog dialog = ViewInject.getprogress(aty, getResources().getString(R.string.send_request), false);
        // Builds {"job": {"title": ..., "titleId": ...}}; e.g. title "Chief" with id 3 gives
        // {"job":{"title":"Chief","titleId":3}}.
        JSONObject valueMap = new JSONObject();
        JSONObject value = new JSONObject();
        try {
            valueMap.put("title", title);
            valueMap.put("titleId",id);
            value.put("job", valueMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                dialog.cancel();
                KJLoger.debug("log:" + obj.toString());
                try {
                    if (obj.optInt("status") == 0) {
                        // The cached profile changes only after the server accepts the new title;
                        // getDoctorInfo() and its job must be non-null here.
                        SessionManager.getInstance().getDoctorInfo().getJob().setTitle(title);
                        SessionManager.getInstance().getDoctorInfo().getJob().setTitleId(id);
                        // Closes the screen, then posts the refresh event so subscribers reload
                        // the updated title.
                        finish();
                        EventBus.getDefault().post(new MineFragmentRefreshEvent());
                    } else {
                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is cancelled, and the screen stays open for
                // another try.
                dialog.cancel();
            }
        }, null);
    }
}
