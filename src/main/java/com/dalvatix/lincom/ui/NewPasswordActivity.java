/*
 * Final step of a password reset: the user types a new password twice and confirms. isValid checks
 * that both fields are filled, that the new one passes StringUtils.isPassword, and that they
 * match. submit then posts {"password": ...} to RESET_PWD behind a progress dialog. On status 0
 * the reply's account id and auth token are treated as a login. Cached cookies and preferences are
 * cleared if the account changed, the new credentials and the phone from the intent are saved,
 * every open activity is finished, and MainActivity opens.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class NewPasswordActivity extends KJActivity {
    /**
     * click = true routes taps to widgetClick, which reacts only to the confirm button.
     */
    @BindView(id = R.id.new_pwd, click = true)
    private EditText new_pwd;
    @BindView(id = R.id.repeat_pwd, click = true)
    private EditText repeat_pwd;
    @BindView(id = R.id.confirm, click = true)
    private Button confirm;
    /**
     * Phone number passed in the "phone" extra; saved as the login phone after a successful reset.
     */
    private String phone;
    /**
     * Created in submit and cancelled in both the success and error callbacks.
     */
    private ProgressDialog dialog;

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;

    /**
     * 标题栏左侧按钮点击时间
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_new_pwd);
    }

    @Override
    public void initData() {
        super.initData();
        phone = getIntent().getExtras().getString("phone");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        // The title bar shows the activity's own title.
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        final String new_pwd_str = new_pwd.getText().toString();
        String repeat_pwd_str = repeat_pwd.getText().toString();
        if (isValid(new_pwd_str, repeat_pwd_str)) {
            dialog = ViewInject.getprogress(aty, getString(R.string.send_request), false);
            JSONObject value = new JSONObject();
            try {
                value.put("password", new_pwd_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHttp.getInstance().postJson(Constant.RESET_PWD, value, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            dialog.cancel();
                            try {
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    // The account id goes into the static Constant.AccountId,
                                    // which the comparison below and the saved preferences both
                                    // use.
                                    Constant.AccountId = jsonObject.optJSONObject("data")
                                            .optString(Constant.ACCOUNT);

                                    /*
                                     * 判断已登录账号是否与这次登陆的账号相同， 不同则清空缓存
                                     */
                                    String acc = PreferenceUtils.getAccid(aty);
                                    // The comparison ignores case. On a mismatch all WebView
                                    // cookies are removed and the whole PREFERENCE_NAME store is
                                    // cleared, before the new token and account are saved below.
                                    if (!Constant.AccountId.equalsIgnoreCase(acc)) {
                                        CookieSyncManager.createInstance(getApplicationContext());
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        cookieManager.removeAllCookie();
                                        SharedPreferences preference = aty.getSharedPreferences(
                                                Constant.PREFERENCE_NAME, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preference.edit();
                                        editor.clear();
                                        editor.commit();
                                    }
                                    Constant.TOKEN = jsonObject.optJSONObject("data")
                                            .optString(Constant.X_AUTH_TOKEN);

                                    // Saves the token, account, phone and the new password, and
                                    // marks the user as not logged out.
                                    PreferenceUtils.setToken(aty, Constant.TOKEN);
                                    PreferenceUtils.setAccid(aty, Constant.AccountId);
                                    PreferenceUtils.setPhone(aty, phone);
                                    PreferenceUtils.setPassword(aty, new_pwd_str);
                                    PreferenceUtils.setLogoutStatus(aty, false);
                                    // Finishing every activity before opening MainActivity means
                                    // Back cannot return to the reset screens.
                                    KJActivityStack.create().finishAllActivity();
                                    showActivity(aty, MainActivity.class);
                                } else {
                                    // getString throws if "message" is missing; the catch below
                                    // only prints that.
                                    ViewInject.toast(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only closes the dialog; the user gets no message and
                            // can press confirm again.
                            dialog.cancel();
                        }
                    }, null);

        }
    }

    private boolean isValid(String new_pwd_str, String repeat_pwd_str) {
        if (StringUtils.isEmpty(new_pwd_str, repeat_pwd_str)) {
            // When the two-value emptiness check trips, the new-password field is reported first,
            // then the confirm field.
            if (StringUtils.isEmpty(new_pwd_str)) {
                ViewInject.toast(getResources().getString(R.string.empty_new_pwd));
            } else if (StringUtils.isEmpty(repeat_pwd_str)) {
                ViewInject.toast(getResources().getString(R.string.empty_confirm_pwd));
            }
            return false;
        } else {
            // The format rule is checked only on the new password. The repeat just has to equal it
            // exactly, case included.
            if (StringUtils.isPassword(new_pwd_str)) {
                if (!new_pwd_str.equals(repeat_pwd_str)) {
                    ViewInject.toast(getResources().getString(R.string.reset_pwd_error));
                    return false;
                }
            } else {
                ViewInject.toast(getResources().getString(R.string.password_error));
                return false;
            }
        }
        return true;
    }

}
