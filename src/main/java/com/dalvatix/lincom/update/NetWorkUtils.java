/*
 * Reports whether the device has a connection and whether that connection is Wi-Fi. It works from
 * a snapshot of the active network taken once in the constructor. isConnected and getNetType only
 * read that snapshot, so a new instance is needed to see a later change in connectivity.
 */
package com.dalvatix.lincom.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	
	private Context mContext;
	
	private ConnectivityManager connectivityManager;// 获取连接管理器
 
	private NetworkInfo networkInfo;// 获取网络的链接情况
 
	public NetWorkUtils(Context context) {
 
		mContext = context;
 
		connectivityManager = (ConnectivityManager) mContext
 
		.getSystemService(Context.CONNECTIVITY_SERVICE);
 
		networkInfo = connectivityManager.getActiveNetworkInfo();
 
	}
 
	/**
	 * 判断是否有网络连接
	 */
	public boolean isConnected() {
 
		if (networkInfo != null && networkInfo.isConnected()) {
 
			return true;
 
		}
 
		return false;
 
	}
	/** 获取网络类型：0 无网络，1 WIFI，2 其他网络*/
	public int getNetType() {
 
		// Returning 0 here keeps the next line from calling getType on a null networkInfo.
		if (!isConnected())
			return 0;
		
		int netType = networkInfo.getType();
 
		if (netType == ConnectivityManager.TYPE_WIFI) {
 
			// 判断是否为WIFI
           return 1;
 
		} 
		return 2;
	}
}
