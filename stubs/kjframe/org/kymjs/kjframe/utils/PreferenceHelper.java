// Stands in for KJFrame's org.kymjs.kjframe.utils.PreferenceHelper: values in a named SharedPreferences file.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void write(Context context, String fileName, String k, String v) {
        prefs(context, fileName).edit().putString(k, v).apply();
    }

    public static void write(Context context, String fileName, String k, int v) {
        prefs(context, fileName).edit().putInt(k, v).apply();
    }

    public static void write(Context context, String fileName, String k, boolean v) {
        prefs(context, fileName).edit().putBoolean(k, v).apply();
    }

    public static String readString(Context context, String fileName, String k) {
        return readString(context, fileName, k, null);
    }

    public static String readString(Context context, String fileName, String k, String defv) {
        return prefs(context, fileName).getString(k, defv);
    }

    public static int readInt(Context context, String fileName, String k) {
        return prefs(context, fileName).getInt(k, 0);
    }

    public static boolean readBoolean(Context context, String fileName, String k, boolean defv) {
        return prefs(context, fileName).getBoolean(k, defv);
    }
}
