/*
 * Logs the user into the NetEase IM SDK with a token fetched from the app's server. login()
 * requests Constant.YUNXIN with the auth header and compares the returned token with the saved
 * one. When the token differs, it saves the new token and account and then calls the SDK's
 * AuthService.login. The outcome callback is held in a static field until it fires, then cleared.
 * On success, it sets the cache account, applies notification settings and builds the data cache
 * in the background.
 */
package com.dalvatix.lincom.utils;

import com.android.volley.Response;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.AppContext;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class YunXinUtil {
    /**
     * Starts as the saved account and is replaced by Constant.AccountId once the server answers
     * with status 0; onSuccess reads it afterwards.
     */
    private static String account;
    private static RequestCallback<LoginInfo> callback;

    public static void login() {

        account = Preferences.getUserAccount();
        // Captured before the request so the server's token can be compared with the one stored by
        // the last login.
        final String savedToken = Preferences.getUserToken();

        // A null error listener means only the default error handling runs; null params leave the
        // URL unchanged.
        VolleyHttp.getInstance().get(Constant.YUNXIN, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // optInt returns 0 when status is missing, so a reply without that field takes
                    // the success path.
                    int status = obj.optInt("status");

                    if (status == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        String token = data.optString("token");
                        account = Constant.AccountId;
                        if (!StringUtils.isEmpty(token)) {
                            // An unchanged non-empty token ends here with no SDK login call; an
                            // empty saved token always continues to a login.
                            if (!StringUtils.isEmpty(savedToken) && token.equals(savedToken)) {
                                return;
                            }
                            // Token and account are saved before the SDK login, so they stay
                            // stored even if that login fails.
                            Preferences.saveUserToken(token);
                            Preferences.saveUserAccount(Constant.AccountId);
                            LoginInfo info = new LoginInfo(account, token);

                            callback = new RequestCallback<LoginInfo>() {
                                @Override
                                public void onSuccess(LoginInfo param) {
                                    // Each of the three outcomes clears the static field once the
                                    // SDK has answered.
                                    callback = null;
                                    DemoCache.setAccount(account);
                                    // 初始化消息提醒配置
                                    NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                                    NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());

                                    // 构建缓存
                                    DataCacheManager.buildDataCacheAsync();


                                }

                                @Override
                                public void onFailed(int code) {
                                    callback = null;
                                    // Codes 302 and 404 show the localized login-failed text; any
                                    // other code is shown with its number, e.g. 415 gives the
                                    // fixed prefix followed by 415.
                                    if (code == 302 || code == 404) {
                                        ViewInject.toast(AppContext.ctx.getString(R.string.login_failed));
                                    } else {
                                        ViewInject.toast("登录失败: " + code);
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    callback = null;
                                    ViewInject.toast("登录失败: " + exception);
                                }
                            };
                            NIMClient.getService(AuthService.class).login(info).setCallback(callback);
                        }
                    } else {
                        // A non-zero status shows the server's own message as a toast and skips
                        // the SDK login.
                        ViewInject.toast(obj.optString("message"));
                    }

                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, since the opt getters return
                    // defaults; an unparseable reply is logged and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }, null, null);

    }
}
