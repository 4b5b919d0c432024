/*
 * Bottom navigation bar with four tabs, each a radio button and a checked text view held together
 * in a ViewHolder whose list index is the tab number. Clicks on the four container views are
 * mapped to indexes 0 to 3 and passed to setSelected. setSelected checks only the matching holder,
 * records currentPos and notifies the registered listener. The bar must be inflated with an
 * Activity context, because init casts getContext() to Activity to get its layout inflater.
 */
package com.dalvatix.lincom.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dalvatix.lincom.R;

import java.util.ArrayList;
import java.util.List;

public class FooterBar extends FrameLayout implements View.OnClickListener {

	private static class ViewHolder {
		public ViewHolder(View view, int resImg, int resTitle) {
			tabImage = (RadioButton) view.findViewById(resImg);
			tabTitle = (CheckedTextView) view.findViewById(resTitle);
		}
		
		RadioButton tabImage;
		CheckedTextView tabTitle;

		public void setChecked(boolean isChecked) {
			tabImage.setChecked(isChecked);
			tabTitle.setChecked(isChecked);
		}
	}

	public interface onTabChanged {
		public void onTabChanged(int tabNum);
	}

	private onTabChanged listener;

	List<ViewHolder> items = new ArrayList<ViewHolder>();

	
	/**
	 * 0首页
	 * 1消息
	 * 2通讯录
	 * 3我的
	 * @return
	 */
	public int getSelection() {
		return currentPos;
	}
	
	/**
	 * Starts at -1 so that the first setSelected(0) is not skipped by the equality check in
	 * setSelected.
	 */
	private int currentPos = -1;

	public FooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View root = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.lincom_footer_bar, this, false);
		// 加载装载数据
		loadAllTabs(root);
		
		addView(root);
	}

	private void loadAllTabs(View root) {
		// The add order fixes the tab numbers that onClick passes to setSelected, so the two must
		// stay in step; clear keeps a repeated call from growing the list.
		items.clear();
		items.add(new ViewHolder(root, R.id.rb_home, R.id.ctv_home));
		items.add(new ViewHolder(root, R.id.rb_msg, R.id.ctv_msg));
		items.add(new ViewHolder(root, R.id.rb_address_book, R.id.ctv_address_book));
		items.add(new ViewHolder(root, R.id.rb_mine, R.id.ctv_mine));
		setClickEvent(root, R.id.rl_home, this);
		setClickEvent(root, R.id.rl_msg, this);
		setClickEvent(root, R.id.rl_address_book, this);
		setClickEvent(root, R.id.rl_me, this);
	}
	
	private void setClickEvent(View root, int res_id, View.OnClickListener listener) {
		View view = root.findViewById(res_id);
		view.setOnClickListener(listener);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home:
			setSelected(0);
			break;
		case R.id.rl_msg:
			setSelected(1);
			break;
		case R.id.rl_address_book:
			setSelected(2);
			break;
		case R.id.rl_me:
			setSelected(3);
			break;
		}
	}

	public void setOrderStatusUpdated(boolean isUpdate) {
		ImageView unread = (ImageView) findViewById(R.id.unread);
		unread.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
	}
	
	public void setOnTabChangedListener(onTabChanged listener) {
		this.listener = listener;
	}

	/**
	 * Selecting the current tab again returns early without calling the listener. A position
	 * outside 0 to 3, say 5, unchecks all four holders but leaves currentPos unchanged and
	 * notifies no one.
	 */
	public void setSelected(int position) {
		if (currentPos == position) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ViewHolder vh = items.get(i);
			if(i == position){
				vh.setChecked(true);
				currentPos = position;
				if(listener != null){
					listener.onTabChanged(position);
				}
			} else{
				vh.setChecked(false);
			}
		}
	}

}
