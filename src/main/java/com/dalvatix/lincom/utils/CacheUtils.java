/*
 * Saves and reads JSON strings in ACache, keyed by request URL, so a later load can reuse a saved
 * response instead of waiting on the network. Both methods reach the application context through
 * KJActivityStack's top activity, so an activity must be on that stack when they are called.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;

import org.kymjs.kjframe.ui.KJActivityStack;

public class CacheUtils {
	
	 /**1、本类为设置数据时调用setCache();2、获取数据为getCache()获取缓存数据时调用；
	  * "有了这个方法，可以把网络请求回来的json保存下来作为缓存，下次再加载数据的时候可以现从数据库里面找一下有没有
	  * url相同的数据，如果有而且没有过期，那么可以直接取缓存，这样可以完全避免网络不好加载不出来的劣势。""*/
	
	/** 保存或更新数据，根据url区分，如果已经有了则覆盖
	 *    url为网络请求的原始URL地址 ，不是添加js 或添加参数之后的URL常量 
	 *   String Json 网络请求返回的的json字符串 
	 * **/
    public static void setCache(String url ,String Json){
        Context applicationContext = KJActivityStack.create().topActivity().getApplicationContext();
        ACache.get(applicationContext).put(url,Json);
    }
    
    /** 获取缓存值
     *   url 根据url去取相对应的json
     *   防止本地没有数据
     * **/
    public static String getCache(String url){
        Context applicationContext = KJActivityStack.create().topActivity().getApplicationContext();
        return ACache.get(applicationContext).getAsString(url);
    }
}
