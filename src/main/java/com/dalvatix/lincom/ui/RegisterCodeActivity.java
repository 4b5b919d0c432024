/*
 * Runs phone-number registration in two steps, requesting an SMS code and then submitting the
 * form, with a follow-up profile fetch after registration succeeds. getCode() posts the phone
 * number; on status 0 it starts a 60-second CodeCountTimer and disables the button. register()
 * validates the snapshot that widgetClick takes of the four fields, posts them, and on status 0
 * stores the token and credentials. It then asks GET_ME_URL for the DoctorInfo that fills the
 * account id, session and preferences, and opens RegisterDetailActivity. An SmsUtils content
 * observer is tied to the code field from onCreate until onDestroy.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.utils.CodeCountTimer;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.SmsUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.utils.YunXinUtil;
import com.dalvatix.lincom.view.TitleBar;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class RegisterCodeActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    @BindView(id = R.id.username)
    EditText username;

    @BindView(id = R.id.code)
    EditText code;

    @BindView(id = R.id.invite_code)
    EditText invite_code;

    @BindView(id = R.id.password)
    EditText password;

    @BindView(click = true, id = R.id.register)
    Button register;

    @BindView(click = true, id = R.id.agreement)
    TextView agreement;

    @BindView(click = true, id = R.id.getCode)
    Button getCode;

    @BindView(click = true, id = R.id.layout_all)
    RelativeLayout layout;

    /**
     * One dialog field serves both requests; each request creates a fresh progress dialog here and
     * cancels it in both its success and error listeners.
     */
    private ProgressDialog dialog;

    /**
     * These four strings are filled from the EditTexts only when the register button is clicked;
     * register() reads these copies, not the live fields.
     */
    private String phone_str;

    private String code_str;
    private String invite_code_str;

    private String password_str;

    /**
     * Countdown tied to the getCode button, built in initWidget and started only after a
     * successful code request.
     */
    private CodeCountTimer time;

    /**
     * Registered as a content observer on the SMS provider in onCreate and unregistered in
     * onDestroy, so the registration lasts exactly as long as the activity.
     */
    private SmsUtils content;

    private String account;
    private String token;

    private static RequestCallback<LoginInfo> callback;

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            aty.finish();
        }
    };


    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_register_code);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new SmsUtils(new Handler(), aty, code);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Span 60 * 1000 = 60000 ms with a 1000 ms step, which gives sixty ticks of one second
        // before the timer finishes.
        time = new CodeCountTimer(getCode, 60 * 1000, 1000);
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(this.getResources().getString(R.string.register));
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        // Tapping the background moves focus to the outer layout and hides the soft keyboard for
        // each of the four input fields.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(invite_code.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the layout's own click handling
                // and any other listeners still receive the event.
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.agreement:
                Bundle mBundle = new Bundle();
                mBundle.putString("title", getString(R.string.agreement));
                showActivity(aty, WebViewActivity.class, mBundle);
                break;
            case R.id.getCode:
                getCode();
                break;
            case R.id.register:
                // A snapshot is taken here because register() validates and sends these copies; an
                // edit made during the request does not change what was sent.
                phone_str = username.getText().toString();
                code_str = code.getText().toString();
                invite_code_str = invite_code.getText().toString();
                password_str = password.getText().toString();
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Validation is checked in a fixed order: required fields, then phone format, then password
     * format. Only when all three pass is the registration posted; a failing check shows one toast
     * and no request is made.
     */
    private void register() {
        // Phone, code and password are required, while the invite code is not checked. When this
        // test fails, the else branch reports the first empty field in order phone, code,
        // password. For example, with a phone entered but no code, the user sees empty_code and
        // the password is never inspected.
        if (!StringUtils.isEmpty(phone_str, code_str, password_str)) {
            if (StringUtils.isPhone(phone_str)) {
                if (StringUtils.isPassword(password_str)) {
                    // The dialog is created just before the request so both the success and error
                    // listeners below have one to cancel.
                    dialog = ViewInject.getprogress(aty, getResources().getString(R.string.send_request), false);
                    JSONObject value = new JSONObject();
                    try {
                        value.put("phone", phone_str);
                        value.put("phonePin", code_str);
                        // The invite code is sent even when empty, as the empty string read from
                        // the field.
                        value.put("inviteFromCode", invite_code_str);
                        value.put("password", password_str);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    VolleyHttp.getInstance().postJson(Constant.REGISTER_URL, value, true,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject obj) {
                                    // The dialog is cancelled first, so it closes whether the
                                    // status is 0, an error message or a parse failure.
                                    dialog.cancel();
                                    KJLoger.debug("log:" + obj.optInt("status"));
                                    try {
                                        int status = obj.optInt("status");
                                        if (status == 0) {
                                            // The access token from "data" is kept in the shared
                                            // Constant.TOKEN and persisted. Phone, password and a
                                            // cleared logout flag are saved alongside it before
                                            // the profile request is made.
                                            Constant.TOKEN = obj.optJSONObject("data").optString(Constant.ACCESS_TOKEN);
                                            PreferenceUtils.setToken(aty, Constant.TOKEN);
                                            PreferenceUtils.setPhone(aty, phone_str);
                                            PreferenceUtils.setPassword(aty, password_str);
                                            PreferenceUtils.setLogoutStatus(aty, false);
                                            // The profile request is sent after the token has been
                                            // stored, and its result fills the account id and
                                            // session.
                                            VolleyHttp.getInstance().get(Constant.GET_ME_URL, true,
                                                    new Response.Listener<String>() {

                                                        @Override
                                                        public void onResponse(String t) {
                                                            KJLoger.debug("log:" + t);
                                                            try {
                                                                JSONObject obj = new JSONObject(t);
                                                                int status = obj.optInt("status");
                                                                if (status == 0) {
                                                                    DoctorInfo me = JSON.parseObject(obj.getString("data"), DoctorInfo.class);
                                                                    // The numeric profile id becomes the string account
                                                                    // id used for Preferences, YunXinUtil.login() and
                                                                    // the stored accid.
                                                                    Constant.AccountId = String.valueOf(me.getId());
                                                                    Preferences.saveUserAccount(Constant.AccountId);
                                                                    YunXinUtil.login();
                                                                    String acc = PreferenceUtils.getAccid(aty);
                                                                    // WebView cookies are cleared only when the new id
                                                                    // differs, case-insensitively, from the id
                                                                    // previously saved. Re-registering the same account
                                                                    // keeps them. CookieSyncManager.createInstance runs
                                                                    // before CookieManager is used.
                                                                    if(!Constant.AccountId.equalsIgnoreCase(acc)) {
                                                                        CookieSyncManager.createInstance(getApplicationContext());
                                                                        CookieManager.getInstance().removeAllCookie();
                                                                    }
                                                                    // The new id must be written only after the
                                                                    // comparison above; writing it earlier would make
                                                                    // the check always match and the cookies would never
                                                                    // be cleared.
                                                                    PreferenceUtils.setAccid(aty, Constant.AccountId);
                                                                    SessionManager.getInstance().setDoctorInfo(me);
                                                                    PreferenceUtils.setUerId(aty, String.valueOf(me.getId()));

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
                                                            KJLoger.debug("log:" + error.toString());
                                                        }
                                                    }, null);

                                            // Runs right after the profile request is queued, not
                                            // from its listener. RegisterDetailActivity therefore
                                            // opens before DoctorInfo and the account id arrive,
                                            // and it opens whatever the profile reply turns out to
                                            // be.
                                            showActivity(aty, RegisterDetailActivity.class);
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
                            // Only the dialog is closed on a network error; no toast is shown and
                            // the form keeps its values for another try.
                            dialog.cancel();
                        }
                    }, null);
                } else {
                    ViewInject.toast(getString(R.string.password_error));
                }
            } else {
                ViewInject.toast(getString(R.string.phone_error));
            }
        } else {
            // toast error (required data not all fill)
            if (StringUtils.isEmpty(phone_str))
                ViewInject.toast(getString(R.string.empty_phone));
            else if (StringUtils.isEmpty(code_str)) {
                ViewInject.toast(getString(R.string.empty_code));
            } else if (StringUtils.isEmpty(password_str)) {
                ViewInject.toast(getString(R.string.empty_password));
            }

        }
    }

    /**
     * Sends the current phone field, not the phone_str snapshot, to REQUEST_CODE_URL once it
     * passes StringUtils.isPhone. An invalid number gives the phone_error toast and no request.
     */
    private void getCode() {
        if (StringUtils.isPhone(username.getText().toString())) {
            dialog = ViewInject.getprogress(aty, getResources().getString(R.string.get_code), false);
            JSONObject value = new JSONObject();
            try {
                value.put("phone", username.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyHttp.getInstance().postJson(Constant.REQUEST_CODE_URL, value, true, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject obj) {
                    dialog.cancel();
                    KJLoger.debug("log:" + obj.toString());
                    try {
                        int status = obj.optInt("status");
                        if (status == 0) {
                            ViewInject.toast(getString(R.string.be_careful_msg));
                            // On success the countdown starts and the button is disabled. A failed
                            // request or a non-zero status leaves the button enabled so the user
                            // can ask again at once.
                            time.start();
                            getCode.setEnabled(false);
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
                    dialog.cancel();
                }
            }, null);

        } else {
            ViewInject.toast(getString(R.string.phone_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same SmsUtils instance registered in onCreate, so the SMS observer stops
        // with the activity.
        getContentResolver().unregisterContentObserver(content);
    }
}
