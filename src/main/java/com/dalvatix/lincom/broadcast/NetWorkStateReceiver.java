/*
 * Whenever the broadcast arrives, checks the mobile and Wi-Fi connection state. If either is
 * connected, it posts a RefreshEvent on the default EventBus; when both are down, nothing is
 * posted.
 */
package com.dalvatix.lincom.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvatix.lincom.chat.service.event.RefreshEvent;

import de.greenrobot.event.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent arg1) {
        // The intent is never read; state is queried directly, so any broadcast routed here
        // triggers the same check.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取代表联网状态的NetWorkInfo对象
        NetworkInfo networkInfoG = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfoW = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备可能没有某种网络类型，此时返回null
        if((networkInfoG != null && networkInfoG.isConnected())||(networkInfoW != null && networkInfoW.isConnected())){
            EventBus.getDefault().post(new RefreshEvent());
        }
    }
}
