// Stand-in for the NetEase IM demo's UserPreferences: the user's notification settings, kept in SharedPreferences.
package com.netease.nim.demo.config.preference;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";

    public static boolean getNotificationToggle() {
        return Preferences.getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        return new StatusBarNotificationConfig();
    }
}
