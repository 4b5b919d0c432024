/*
 * Shows short feedback as Toasts and two-button confirm dialogs, from either resource ids or plain
 * strings. Each call builds and shows a new widget at once, so it must run on the main thread. The
 * given Context must be able to show UI, and an Activity is needed for the dialogs.
 */
package com.dalvatix.lincom.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalvatix.lincom.R;

public class MessageHelper {

	public static void showErrorMessage(Context context, String message, boolean isShort) {
		Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	
	public static void showErrorMessage(Context context, int resId, boolean isShort) {
		Toast.makeText(context, resId, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	
	/**
	 * duration goes straight to Toast, whereas the boolean overloads map true to LENGTH_SHORT and
	 * false to LENGTH_LONG.
	 */
	public static void showErrorMessage(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
	
	public static void showConfirmDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(titleId) 
				.setMessage(messageId) 
				.setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, null) 
				.create();
		ad.show();
	}
	
	public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(title) 
				.setMessage(message) 
				.setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, null) 
				.create();
		ad.show();
	}
}
