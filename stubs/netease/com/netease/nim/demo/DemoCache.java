// Stand-in for the NetEase IM demo's DemoCache: the application context and the signed-in IM account.
package com.netease.nim.demo;

import android.content.Context;

public class DemoCache {

    private static Context context;
    private static String account;

    /** Called once at start-up (Application.onCreate); the preferences are kept through this context. */
    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
