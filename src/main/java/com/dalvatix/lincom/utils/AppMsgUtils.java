/*
 * Shows a banner anchored to the bottom of the screen in either alert or info style. All four
 * methods build the banner the same way: an empty text is replaced, a style is chosen, the
 * priority is set to Integer.MAX_VALUE, and the banner is shown. They differ only in whether the
 * Activity is passed in or taken from the top of KJActivityStack, and whether the style comes from
 * an int code or from the method itself.
 */
package com.dalvatix.lincom.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.dalvatix.lincom.view.AppMsg;

import org.kymjs.kjframe.ui.KJActivityStack;

public class AppMsgUtils {
	/**
	 * 显示应用程序消息 
	 * @param style 0 error; 其他 info
	 * @param msgString
	 */
	public static void showAppMsg(Activity context, int style, String msgString) {
		// TextUtils.isEmpty is true for both null and "", so neither reaches makeText; the
		// fallback text is 1, a space and Integer.MAX_VALUE joined as a string.
		if (TextUtils.isEmpty(msgString)) {
			msgString = 1 + " " + Integer.MAX_VALUE;
		}
		AppMsg.Style appMsgStyle;
		// Only 0 selects the alert style; any other value, including negative ones, falls through
		// to info.
		switch (style) {
		case 0:
			appMsgStyle = AppMsg.STYLE_ALERT;
			break;
		default:
			appMsgStyle = AppMsg.STYLE_INFO;
			break;
		}
		boolean withAnimation = false;
		final AppMsg appMsg = AppMsg.makeText(context, msgString, appMsgStyle);
		appMsg.setPriority(Integer.MAX_VALUE);

		if (withAnimation) {
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.show();
	}
	
	public static void showAppMsg(int style, String msgString) {
		if (TextUtils.isEmpty(msgString)) {
			msgString = 1 + " " + Integer.MAX_VALUE;
		}
		AppMsg.Style appMsgStyle;
		switch (style) {
		case 0:
			appMsgStyle = AppMsg.STYLE_ALERT;
			break;
		default:
			appMsgStyle = AppMsg.STYLE_INFO;
			break;
		}
		boolean withAnimation = false;
		// With no Activity argument, the banner attaches to whichever activity is on top of
		// KJActivityStack at the moment of the call.
		final AppMsg appMsg = AppMsg.makeText(KJActivityStack.create().topActivity(), msgString, appMsgStyle);
		appMsg.setPriority(Integer.MAX_VALUE);

		if (withAnimation) {
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.show();
	}


	public static void showAlertMsg(String msgString) {
		if (TextUtils.isEmpty(msgString)) {
			msgString = 1 + " " + Integer.MAX_VALUE;
		}
		AppMsg.Style appMsgStyle = AppMsg.STYLE_ALERT;
		boolean withAnimation = false;
		final AppMsg appMsg = AppMsg.makeText(KJActivityStack.create().topActivity(), msgString, appMsgStyle);
		appMsg.setPriority(Integer.MAX_VALUE);

		if (withAnimation) {
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.show();
	}

	public static void showInfoMsg(String msgString) {
		if (TextUtils.isEmpty(msgString)) {
			msgString = 1 + " " + Integer.MAX_VALUE;
		}
		AppMsg.Style appMsgStyle = AppMsg.STYLE_INFO;
		boolean withAnimation = false;
		final AppMsg appMsg = AppMsg.makeText(KJActivityStack.create().topActivity(), msgString, appMsgStyle);
		appMsg.setPriority(Integer.MAX_VALUE);

		if (withAnimation) {
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.show();
	}
}
