// Stands in for KJFrame's org.kymjs.kjframe.utils.SystemTool: the time now, the app's version name.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemTool {

    public static String getDataTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getAppVersionName(Context cxt) {
        try {
            return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
