/*
 * Sends a web page link with a title and optional thumbnail to a single WeChat chat through the
 * WeChat SDK. Each call creates an API object, registers the app id, builds the message and sends
 * the request; shareToWXFriendsCard is the same call with a fixed title and no thumbnail.
 */
package com.dalvatix.lincom.utils;

import android.graphics.Bitmap;

import com.dalvatix.lincom.app.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享网页给微信好友
 */
public class WXFriendsHelper {

    public static void shareToWXFriendsUrl(String url, String title, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if (thumb != null) {
            // 微信限制缩略图在32K以内
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
        }
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.ctx, Constant.WECHAT_APP_ID, true);
        api.registerApp(Constant.WECHAT_APP_ID);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time only tags the request; the boolean from sendReq is not checked.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void shareToWXFriendsCard(String url) {
        shareToWXFriendsUrl(url, "我的名片", null);
    }
}
