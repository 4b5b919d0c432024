/*
 * Login screen that pre-fills the phone and password from preferences, checks the phone format and
 * that both fields are filled, and posts them to LOGIN_URL. On status 0 it stores the account id
 * and token both in static Constant fields and in preferences, and clears WebView cookies when the
 * account differs from the last one. It then logs in to YunXin and replaces itself with
 * MainActivity. Constant.ISLOGINACTIVITY stays true from initData until onDestroy. The back key
 * closes every activity on the KJActivityStack rather than only this one.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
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
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class LoginActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.username)
    EditText username;
    @BindView(id = R.id.password)
    EditText password;
    @BindView(click = true, id = R.id.login)
    Button login;
    @BindView(click = true, id = R.id.forgetPwd)
    TextView forget_pwd;
    @BindView(click = true, id = R.id.register)
    Button register;
    ProgressDialog dialog;
    private String account, token;
    private static RequestCallback<LoginInfo> callback;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_login);
    }

    @Override
    public void initData() {
        super.initData();
        // Set while this screen is alive and reset in onDestroy, so other code can tell the login
        // screen is showing.
        Constant.ISLOGINACTIVITY = true;
        username.setText(PreferenceUtils.getPhone(aty));
        // Restores whatever password the last successful login saved, as it was typed.
        password.setText(PreferenceUtils.getPassword(aty));
        // Moves the cursor to the end of the pre-filled phone number.
        username.setSelection(username.length());
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.TITLE_ONLY);
        titlebar.setTitle(getTitle().toString());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.forgetPwd:
                showActivity(aty, FindPwdCodeActivity.class);
                break;
            case R.id.login:
                String phone_str = username.getText().toString();
                String password_str = password.getText().toString();
                // Only the phone format is checked here; login handles the case where either field
                // is empty.
                if (!StringUtils.isPhone(phone_str)) {
                    ViewInject.toast(getString(R.string.phone_error));
                    return;
                }
                login(phone_str, password_str);
                break;
            case R.id.register:
                showActivity(aty, RegisterIntroActivity.class);
                break;
            default:
                break;
        }
    }

    private void login(final String phone_str, final String password_str) {
        // The request goes out only when StringUtils.isEmpty reports false for the pair; otherwise
        // an empty-field toast is shown.
        if (!StringUtils.isEmpty(phone_str, password_str)) {
            dialog = ViewInject.getprogress(aty, LoginActivity.this.getResources().getString(R.string.send_request), false);
            JSONObject params = new JSONObject();
            try {
                params.put("phone", phone_str);
                params.put("password", password_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHttp.getInstance().postJson(Constant.LOGIN_URL, params, false, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject obj) {
                    dialog.cancel();
                    try {
                        int status = obj.optInt("status");
                        if (status == 0) {
                            Constant.AccountId = obj.optJSONObject("data").optString(Constant.ACCOUNT);
                            // The previous account id is read before setAccid overwrites it below,
                            // so the comparison can detect a switch of account; reordering would
                            // make it always match.
                            String acc = PreferenceUtils.getAccid(aty);
                            Preferences.saveUserToken(Constant.AccountId);
                            if (!Constant.AccountId.equalsIgnoreCase(acc)) {
                                CookieSyncManager.createInstance(getApplicationContext());
                                // Cookies are removed only when a different account logs in, so
                                // WebView sessions from another user are not reused.
                                CookieManager.getInstance().removeAllCookie();
                            }
                            // The token is kept in Constant for the current run and in preferences
                            // for later launches.
                            Constant.TOKEN = obj.optJSONObject("data").optString(Constant.X_AUTH_TOKEN);
                            PreferenceUtils.setToken(aty, Constant.TOKEN);
                            PreferenceUtils.setAccid(aty, Constant.AccountId);
                            PreferenceUtils.setPhone(aty, phone_str);
                            PreferenceUtils.setPassword(aty, password_str);
                            PreferenceUtils.setLogoutStatus(aty, false);
                            // Runs after the account id, token and credentials are stored.
                            YunXinUtil.login();
                            showActivity(aty, MainActivity.class);
                            // Finished so that going back from MainActivity does not return to the
                            // login screen.
                            finish();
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
                    // A network error only closes the dialog; no message is shown and the user can
                    // try again.
                    dialog.cancel();
                }
            }, null);
        } else {
            ViewInject.toast(getString(R.string.empty_error));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes every activity on the KJActivityStack, and returning true consumes the key
            // so the default back handling does not also run.
            KJActivityStack.create().finishAllActivity();
            return true;
        } else {
            // 如果不处理，一定要return父类的方法
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here because the flag lives in a static field and would otherwise outlast this
        // screen.
        Constant.ISLOGINACTIVITY = false;
    }
}
