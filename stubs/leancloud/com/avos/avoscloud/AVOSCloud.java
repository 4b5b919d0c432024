// Stand-in for LeanCloud's com.avos.avoscloud.AVOSCloud: keeps the application context; there is no cloud to reach.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static Context context;

    /**
     * applicationId and clientKey are ignored here, unlike LeanCloud, which uses them to reach the
     * app's cloud.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.context = context.getApplicationContext();
    }
}
