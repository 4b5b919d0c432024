/*
 * Lies over a screen's content while it loads, fails or has nothing to show. It starts loading; a
 * tap on any state but loading goes to the listener set with setOnLayoutClickListener.
 * setErrorType makes the layout visible and picks between the spinner and a message for the given
 * type, and dismiss hides it.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.lincom.R;

/**
 * Lies over a screen's content while it loads, fails or has nothing to show. It starts loading;
 * a tap on any state but loading goes to the listener set with setOnLayoutClickListener.
 */
public class EmptyLayout extends LinearLayout {

    public static final int NETWORK_LOADING = 2;
    public static final int NO_ORDER = 5;
    public static final int NO_CONTACT = 7;
    public static final int NO_FRIEND = 8;
    public static final int NO_DOCTOR = 9;

    /**
     * The spinner, shown only for the loading state.
     */
    private final View progress;
    /**
     * The message, shown for every state but loading.
     */
    private final TextView text;
    /**
     * Starts as loading, so taps are ignored until setErrorType sets another state.
     */
    private int errorType = NETWORK_LOADING;
    private OnClickListener listener;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.lincom_empty_layout, this);
        progress = findViewById(R.id.empty_progress);
        text = (TextView) findViewById(R.id.empty_text);
        // Installs a fixed wrapper that drops taps while loading; calling setOnClickListener from
        // outside would replace it, so callers use setOnLayoutClickListener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorType != NETWORK_LOADING && listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Also makes the layout visible again after dismiss; any type without a case, loading
     * included, gets the retry text, which the loading state keeps hidden.
     */
    public void setErrorType(int type) {
        errorType = type;
        setVisibility(VISIBLE);
        progress.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        text.setVisibility(type == NETWORK_LOADING ? GONE : VISIBLE);
        switch (type) {
            case NO_ORDER:
                text.setText("暂无订单");
                break;
            case NO_CONTACT:
                text.setText("暂无联系人");
                break;
            case NO_FRIEND:
                text.setText("暂无好友");
                break;
            case NO_DOCTOR:
                text.setText("暂无可添加的医生");
                break;
            default:
                text.setText("加载失败，点击重试");
                break;
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * The listener is kept separate so the loading check in the wrapper always runs first.
     */
    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
