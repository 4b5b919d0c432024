// Stand-in for the NetEase IM SDK's NIMClient: a local sign-in service and the notification settings, no network.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /** The SDK's code for a refused account or token. */
    private static final int CODE_UNAUTHORIZED = 302;

    private static boolean notificationToggle;
    private static StatusBarNotificationConfig statusBarNotificationConfig;

    private static final AuthService authService = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Decides locally with no network call: any non-empty account and
                            // token succeed, else 302, while the real SDK has the NetEase IM
                            // server check the pair.
                            if (!TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
                                callback.onSuccess(info);
                            } else {
                                callback.onFailed(CODE_UNAUTHORIZED);
                            }
                        }
                    });
                }
            };
        }
    };

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(authService);
    }

    public static void toggleNotification(boolean on) {
        notificationToggle = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
