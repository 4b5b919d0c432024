/*
 * Shows one income record whose six fields arrive as a string-array extra, and lets the user open
 * a web page by tapping the top layout. initWidget fills the fields and then calls refresh, which
 * fetches system message groups with a GET request. The layout's click handler searches whatever
 * list refresh has stored so far for the page URL to pass to WebViewActivity.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.SystemMessageGroup;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class IncomeDetailActivity extends KJActivity
{
    
    @BindView(id = R.id.rl_lincom)
    private RelativeLayout layout;
    
    @BindView(id = R.id.payer)
    private TextView payer;
    
    @BindView(id = R.id.payment)
    private TextView payment;
    
    @BindView(id = R.id.pay_time)
    private TextView pay_time;
    
    @BindView(id = R.id.income_type)
    private TextView income_type;
    
    @BindView(id = R.id.income_id)
    private TextView income_id;
    
    @BindView(id = R.id.income_status)
    private TextView income_status;
    
    @BindView(id = R.id.left)
    private ImageView img_back;
    
    @BindView(id = R.id.txt_back)
    private TextView txt_back;
    
    /**
     * Starts empty and is replaced whole by refresh, so until that response arrives a tap on the
     * layout finds no entry.
     */
    private List<SystemMessageGroup> mData = new ArrayList<SystemMessageGroup>();
    
    @Override
    public void setRootView()
    {
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lincom_income_detail);
    }
    
    @Override
    public void initData()
    {
        super.initData();
    }
    
    @Override
    public void initWidget()
    {
        super.initWidget();
        layout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Bundle mBundle = new Bundle();
                // Only an entry with count 1 and id 2 supplies the URL. If several match, the last
                // one wins; if none match, the bundle stays empty and WebViewActivity is still
                // started.
                for (int i = 0; i < mData.size(); i++)
                {
                    if (mData.get(i).getCount() == 1
                        && mData.get(i).getId() == 2)
                    {
                        mBundle.putString("url", mData.get(i).getUrl());
                        mBundle.putString("title", "公司简介");
                    }
                }
                
                // Started for a result with request code 9.
                showActivityForResult(aty, WebViewActivity.class, 9, mBundle);
            }
        });
        // 获取前一个传入的参数数据
        String[] data = this.getIntent().getStringArrayExtra("data");
        payer.setText(data[0]);
        payment.setText(data[1]);
        pay_time.setText(data[2]);
        income_type.setText(data[3]);
        // The id is shown behind the fixed prefix "D000", e.g. data[4] "57" displays as "D00057".
        income_id.setText("D000" + data[4]);
        income_status.setText(data[5]);
        
        // One listener serves both the back text and the back image, so both close the screen the
        // same way.
        backListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                IncomeDetailActivity.this.finish();
            }
        };
        txt_back.setOnClickListener(backListener);
        img_back.setOnClickListener(backListener);
        
        // Called after the click handler is set, so the layout already responds to taps before the
        // data arrives.
        refresh();
    }
    
    private View.OnClickListener backListener;
    
    private void refresh()
    {
        
        VolleyHttp.getInstance().get(Constant.SYS_MSG_GRP,
            true,
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String t)
                {
                    KJLoger.debug(t);
                    try
                    {
                        JSONObject obj = new JSONObject(t);
                        if (obj.optInt("status") == 0)
                        {
                            // fastjson parses the "data" array into SystemMessageGroup objects. A
                            // non-zero status or a JSON error leaves the previous list in place.
                            mData =
                                JSON.parseArray(obj.optString("data"),
                                    SystemMessageGroup.class);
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
                
                // Request errors are ignored, leaving mData as it was.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    
                }
            },
            null);
    }
}
