/*
 * ContentObserver that, each time it is notified, reads the newest inbox message and puts its
 * first 4 to 6 digit run into codeField. It does not register itself, so it only runs once
 * registered with a content resolver.
 */
package com.dalvatix.lincom.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时把最新一条短信里的验证码填进输入框（在构造时所给Handler的线程上）
 */
public class SmsUtils extends ContentObserver {

    private Activity activity;
    private EditText codeField;

    public SmsUtils(Handler handler, Activity activity, EditText codeField) {
        super(handler);
        this.activity = activity;
        this.codeField = codeField;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Sorting by date descending makes the first row the newest message, the only one read.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // The first match wins and is greedy, so "12345678" fills in "123456" and a message
            // with no run of four digits leaves the field as it is.
            Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
            if (matcher.find()) {
                codeField.setText(matcher.group());
            }
        }
        cursor.close();
    }
}
