/*
 * On a Constant.APP_RESTART broadcast, waits 1000 ms on the receiving thread's Handler and then
 * opens StartPageActivity.
 */
package com.dalvatix.lincom.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvatix.lincom.ui.StartPageActivity;
import com.dalvatix.lincom.utils.Constant;

public class AppRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Constant.APP_RESTART)) {
            // 注意这里线程延时1000毫秒
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, StartPageActivity.class);
                    // NEW_TASK allows the start from a receiver's context, which need not be an
                    // activity. CLEAR_TOP removes activities above an existing StartPageActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }, 1000);
        }


    }
}
