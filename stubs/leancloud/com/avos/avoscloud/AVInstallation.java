// Stand-in for LeanCloud's com.avos.avoscloud.AVInstallation: this install, with a generated id kept in the app's preferences.
package com.avos.avoscloud;

import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation extends AVObject {
    private static AVInstallation current;

    private final String installationId;

    private AVInstallation(String installationId) {
        super("_Installation");
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            SharedPreferences prefs = AVOSCloud.context.getSharedPreferences("avoscloud", 0);
            String id = prefs.getString("installationId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("installationId", id).apply();
            }
            current = new AVInstallation(id);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
