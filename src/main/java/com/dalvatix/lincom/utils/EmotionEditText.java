/*
 * The input box for group messages; it behaves exactly like EditText.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 群发消息的输入框
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
