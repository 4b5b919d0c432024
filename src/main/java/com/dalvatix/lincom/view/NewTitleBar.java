/*
 * Title bar built from lincom_newtitlebar with a title text and left and right text buttons.
 * setMode only toggles the visibility of the two side buttons, while callers set the title, attach
 * click listeners or reach the side views through the getters.
 */
package com.dalvatix.lincom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatix.lincom.R;

// 新的titlebar
public class NewTitleBar extends FrameLayout {
	
	public static enum TitleBarMode {
		TITLE_ONLY, BOTH_BUTTONS, LEFT_BUTTON, RIGHT_BUTTON
	}
	
	private CheckedTextView titleTextView;
	private TextView rightText;
	private TextView leftText;

	public NewTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is inflated with attachToRoot false and then added by hand, so root becomes
		// this FrameLayout's child, and the field lookups run on it before it is added.
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.lincom_newtitlebar, this, false);
		
		titleTextView = (CheckedTextView) root.findViewById(R.id.title);
		
		rightText = (TextView) root.findViewById(R.id.right);
		leftText = (TextView) root.findViewById(R.id.left);
		
		addView(root);
	}
	
	// 子页面设置mode
	public void setMode(TitleBarMode mode) {
		// Each case sets both side buttons, so the result never depends on the previous mode. The
		// title keeps whatever visibility it already has in all four modes.
		switch (mode) {
		case TITLE_ONLY:
			leftText.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			break;
		case BOTH_BUTTONS:
			leftText.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			break;
		case LEFT_BUTTON:
			rightText.setVisibility(View.GONE);
			leftText.setVisibility(View.VISIBLE);
			break;
		case RIGHT_BUTTON:
			rightText.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			break;
			
		}
	}
	/**
	 * 左上角点击键的监听
	 *
	 * @param listener
	 */
	public void setOnLeftButtonClickedListener(View.OnClickListener listener) {
		leftText.setOnClickListener(listener);
	}

	/**
	 * 右上方的点击键的监听
	 * @param listener
	 */
	public void setOnRightTextClickedListener(View.OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}
	/**
	 * 右上角文字
	 *
	 * 
	 */
	public TextView getRightText() {
		return rightText;
	}

	/**
	 * 左上角btn
	 * 
	 */
	public TextView getLeftText() {
		return leftText;
	}
	
	// 设置标题
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
}
