/*
 * Starts the app's shared services once per process: the session, HTTP, image loader, local
 * database, the LeanCloud SDK, the NetEase demo cache and the chat manager. Code elsewhere reaches
 * the application context through the static ctx.
 */
package com.dalvatix.lincom.app;

import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.dalvatix.lincom.BuildConfig;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.service.ChatManagerAdapterImpl;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.netease.nim.demo.DemoCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.kymjs.kjframe.KJDB;

/**
 * 应用入口：初始化会话、网络、图片加载、数据库和聊天
 */
public class AppContext extends Application {

    /**
     * Set first in onCreate, so any init step below and the chat message handler can use it.
     */
    public static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        SessionManager.initialized(this);
        VolleyHttp.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        KJDB.create(this);
        // The app id and key are read from BuildConfig at build time.
        AVOSCloud.initialize(this, BuildConfig.LEANCLOUD_APP_ID, BuildConfig.LEANCLOUD_APP_KEY);
        DemoCache.setContext(this);
        // ChatManager's message handler calls this adapter, so it must be set before a chat client
        // is opened.
        ChatManager.getInstance().setChatManagerAdapter(new ChatManagerAdapterImpl(this));
    }
}
