/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * types the code and has the server verify it. getCode and verifyCode each post a JSON body and
 * share one progress-dialog field, which their callbacks close. A successful verification stores
 * the returned auth token in Constant.TOKEN and in preferences, then opens NewPasswordActivity
 * with the phone number. An observer on the SMS content URI is given the code field; it is
 * registered in initData and unregistered in onDestroy.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.CodeCountTimer;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.SmsUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 找回密码界面
 * 
 */
public class FindPwdCodeActivity extends KJActivity
{
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    
    // 手机号输入框
    @BindView(id = R.id.username, click = true)
    private EditText username;
    
    // 验证码输入框
    @BindView(id = R.id.code, click = true)
    private EditText code;
    
    // 验证按钮
    @BindView(id = R.id.next, click = true)
    private Button next;
    
    // 获取验证码
    @BindView(id = R.id.getCode, click = true)
    private Button getCode;
    
    // 验证码计时器
    private CodeCountTimer time;
    
    /**
     * The left title-bar button only finishes the activity; the SMS observer is released later in
     * onDestroy.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            finish();
        }
    };
    
    @Override
    public void setRootView()
    {
        setContentView(R.layout.lincom_findpwd);
    }
    
    /**
     * Created in initData with the code field and kept as a field, so onDestroy can unregister the
     * same instance.
     */
    private SmsUtils content;
    
    @Override
    public void initData()
    {
        super.initData();
        // The no-argument Handler binds to the looper of the thread running initData, so the
        // observer's callbacks are delivered on that thread.
        content = new SmsUtils(new Handler(), aty, code);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
            true,
            content);
    }
    
    @Override
    public void initWidget()
    {
        super.initWidget();
        // Counts down 60 * 1000 ms in steps of 1 * 1000 ms, i.e. 60 ticks, on the getCode button.
        // It is only created here and is started after the server accepts a code request.
        time = new CodeCountTimer(getCode, 60 * 1000, 1 * 1000);
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
    }
    
    @Override
    public void widgetClick(View v)
    {
        super.widgetClick(v);
        // Both buttons are bound with click = true, so their taps arrive here. username and code
        // are also click-bound but have no case, so taps on them do nothing in this switch.
        switch (v.getId())
        {
            case R.id.getCode:
                getCode();
                break;
            case R.id.next:
                verifyCode();
                break;
        }
    }
    
    /**
     * Shared by getCode and verifyCode; each callback cancels whichever dialog this field holds
     * when that callback runs.
     */
    private ProgressDialog dialog;
    
    private void getCode()
    {
        // The phone format is checked locally before any request; an invalid number only gets the
        // phone_error toast.
        if (StringUtils.isPhone(username.getText().toString()))
        {
            dialog =
                ViewInject.getprogress(aty,
                    getResources().getString(R.string.get_code),
                    false);
            
            JSONObject value = new JSONObject();
            try
            {
                value.put("phone", username.getText().toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
            VolleyHttp.getInstance().postJson(Constant.REQUEST_CODE_URL,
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
                            int status = obj.optInt("status");
                            if (status == 0)
                            {
                                ViewInject.toast(getResources().getString(R.string.be_careful_msg));
                                
                                // The countdown and disabling happen only after status 0, so a
                                // rejected request leaves the button usable for an immediate
                                // retry.
                                time.start();
                                // The button is disabled right after the timer starts; nothing in
                                // this class enables it again.
                                getCode.setEnabled(false);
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
                        dialog.cancel();
                    }
                },
                null);
        }
        else
        {
            ViewInject.toast(getResources().getString(R.string.phone_error));
        }
    }
    
    private void verifyCode()
    {
        // Read once into a final local, so the success callback forwards the same number that was
        // sent even if the field is edited while the request is in flight.
        final String phone = username.getText().toString();
        // Both fields must be non-empty before the phone format is checked; the else branch then
        // tells the user which one is missing.
        if (!(StringUtils.isEmpty(phone, code.getText().toString())))
        {
            if (StringUtils.isPhone(phone))
            {
                dialog =
                    ViewInject.getprogress(aty,
                        getResources().getString(R.string.send_request),
                        false);
                
                JSONObject value = new JSONObject();
                try
                {
                    // The body carries both values, so the server checks the code against this
                    // particular phone number.
                    value.put("phone", phone);
                    value.put("code", code.getText().toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                VolleyHttp.getInstance().postJson(Constant.VERIFY_SMS_CODE,
                    value,
                    true,
                    new Response.Listener<JSONObject>()
                    {
                        
                        @Override
                        public void onResponse(JSONObject obj)
                        {
                            dialog.cancel();
                            // the response carries the auth token, so only the status is logged
                            KJLoger.debug("log:" + obj.optInt("status"));
                            try
                            {
                                int status = obj.optInt("status");
                                if (status == 0)
                                {
                                    JSONObject data = obj.optJSONObject("data");
                                    // The token from "data" is kept in the static Constant.TOKEN
                                    // and also written to preferences under the same X_AUTH_TOKEN
                                    // key it was read with.
                                    Constant.TOKEN =
                                        data.optString(Constant.X_AUTH_TOKEN);
                                    PreferenceHelper.write(aty,
                                        Constant.PREFERENCE_NAME,
                                        Constant.X_AUTH_TOKEN,
                                        Constant.TOKEN);
                                    
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("phone", phone);
                                    // NewPasswordActivity receives the verified number under the
                                    // key "phone".
                                    showActivity(aty,
                                        NewPasswordActivity.class,
                                        mBundle);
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
                            dialog.cancel();
                        }
                    },
                    null);
            }
            else
            {
                ViewInject.toast(getString(R.string.phone_error));
            }
        }
        else
        {
            // The phone field is checked first, so when both fields are empty only empty_phone is
            // shown.
            if (StringUtils.isEmpty(phone))
            {
                ViewInject.toast(getString(R.string.empty_phone));
            }
            else if (StringUtils.isEmpty(code.getText().toString()))
            {
                ViewInject.toast(getString(R.string.empty_code));
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the observer registered in initData, so it no longer holds the code field
        // once the screen is destroyed.
        getContentResolver().unregisterContentObserver(content);
    }
}
