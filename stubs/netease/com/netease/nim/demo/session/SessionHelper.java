// Stand-in for the NetEase IM demo's SessionHelper: opening a one-to-one chat (the vendor's chat screen is not rebuilt).
package com.netease.nim.demo.session;

import android.content.Context;

public class SessionHelper {

    private static String lastAccount;

    /** Records the account of the chat asked for; there is no chat screen to open. */
    public static void startP2PSession(Context context, String account) {
        lastAccount = account;
    }

    public static String getLastAccount() {
        return lastAccount;
    }
}
