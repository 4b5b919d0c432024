/*
 * Lists the hospitals handed over by the previous screen and lets the user pick one as the
 * doctor's workplace. Tapping a row posts the hospital name and id nested under "job". On success
 * it updates the in-memory doctor profile, closes this screen and the province and city screens,
 * and posts a MineFragmentRefreshEvent on EventBus so subscribers can redraw.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.HospitalAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.job.Hospital;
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

/**
 * 所在医院列表
 * 
 */
public class HospitalActivity extends KJActivity
{
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    
    // 展示列表
    @BindView(id = R.id.listView)
    private ListView mListView;
    
    // 没有数据的动画
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    
    // 列表的数据
    private List<Hospital> mDatas = new ArrayList<Hospital>();
    
    // 适配器
    private HospitalAdapter adapter;
    
    @Override
    public void setRootView()
    {
        setContentView(R.layout.lincom_list);
    }
    
    @Override
    public void initData()
    {
        super.initData();
        // The list arrives as a Parcelable array list under "hospital" and replaces the initial
        // empty list. The adapter and the click handler both read this same list.
        mDatas = this.getIntent().getParcelableArrayListExtra("hospital");
        adapter = new HospitalAdapter(mListView, mDatas);
        mListView.setAdapter(adapter);
        // The data is already local, so the empty/loading layout is dismissed at once instead of
        // waiting on a request.
        mEmptyLayout.dismiss();
    }
    
    View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            aty.finish();
        }
    };
    
    @Override
    public void initWidget()
    {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3)
            {
                // arg2 is the row position. The list has no header views, so it indexes mDatas
                // directly, e.g. tapping the third row sends mDatas.get(2).
                submit(mDatas.get(arg2).getName(), mDatas.get(arg2).getId());
            }
        });
    }
    
    /**
     * A field so the anonymous callbacks can close it; each tap replaces it with a new dialog.
     */
    ProgressDialog dialog;
    
    private void submit(final String hospital, final int id)
    {
        dialog =
            ViewInject.getprogress(aty,
                getResources().getString(R.string.send_request),
                false);
        
        JSONObject valueMap = new JSONObject();
        // The body nests the choice, e.g. {"job":{"hospital":"<name>","hospitalId":12}}.
        JSONObject value = new JSONObject();
        try
        {
            valueMap.put("hospital", hospital);
            valueMap.put("hospitalId", id);
            value.put("job", valueMap);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL,
            value,
            true,
            new Response.Listener<JSONObject>()
            {
                
                @Override
                public void onResponse(JSONObject obj)
                {
                    dialog.cancel();
                    KJLoger.debug("log:" + obj.toString());
                    try
                    {
                        if (obj.optInt("status") == 0)
                        {
                            // The session copy changes only after the server reports status 0, so
                            // a failed save leaves the stored profile untouched.
                            SessionManager.getInstance()
                                .getDoctorInfo()
                                .getJob()
                                .setHospital(hospital);
                            SessionManager.getInstance()
                                .getDoctorInfo()
                                .getJob()
                                .setHospitalId(id);
                            // This screen is finished, and the city and province screens are
                            // finished through their static instance fields. This unwinds the
                            // whole province, city and hospital selection chain.
                            finish();
                            CityActivity.instance.finish();
                            ProvinceActivity.instance.finish();
                            
                            // Posted after the session update, so subscribers that reload from
                            // SessionManager see the new hospital.
                            EventBus.getDefault()
                                .post(new MineFragmentRefreshEvent());
                            
                        }
                        else
                        {
                            ViewInject.toast(obj.getString("message"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener()
            {
                
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A failure only closes the dialog; the screen stays open, so another row can
                    // be tapped.
                    dialog.cancel();
                }
            },
            null);
    }
}
