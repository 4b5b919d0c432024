// Stands in for KJFrame's org.kymjs.kjframe.ui.KJActivityStack: the live KJActivities, and the application context.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

public class KJActivityStack {

    private static final KJActivityStack instance = new KJActivityStack();

    private final Stack<Activity> activities = new Stack<Activity>();
    private Context appContext;

    public static KJActivityStack create() {
        return instance;
    }

    /** Keeps the application context; a new application (process) drops the activities of the old one. */
    public synchronized void remember(Context cxt) {
        Context app = cxt.getApplicationContext();
        if (app != appContext) {
            activities.clear();
            appContext = app;
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public synchronized void addActivity(Activity aty) {
        remember(aty);
        activities.add(aty);
    }

    public synchronized void removeActivity(Activity aty) {
        activities.remove(aty);
    }

    public synchronized Activity topActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    public synchronized void finishAllActivity() {
        for (Activity aty : new ArrayList<Activity>(activities)) {
            aty.finish();
        }
        activities.clear();
    }

    public void AppExit(Context cxt) {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
