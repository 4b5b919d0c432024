/*
 * Loads system message groups from Constant.SYS_MSG_GRP into a list and opens one on tap. A group
 * with a count of one goes straight to WebViewActivity. The first time this happens, its first
 * message is marked read in the KJDB SystemMessageStatus table and the stored unread count drops.
 * Other groups open SysMsgActivity with their group id. Both routes start for a result, so the
 * list is redrawn on return, and tapping the empty layout retries the load.
 */
package com.dalvatix.lincom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.SysMsgGroupAdapter;
import com.dalvatix.lincom.domain.SystemMessage;
import com.dalvatix.lincom.domain.SystemMessageGroup;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.TitleBar.TitleBarMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class SysGroupActivity extends KJActivity {

	@BindView(id = R.id.listView)
	ListView listview;
	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;
	
	/**
	 * Replaced by the parsed list on each successful response; item clicks index into it by
	 * position, so it must keep the same order as the rows the adapter shows.
	 */
	private List<SystemMessageGroup> mData = new ArrayList<SystemMessageGroup>();
	private SysMsgGroupAdapter adapter;
	private KJDB kjdb;


	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_msggroup);
	}
	

	@Override
	public void initData() {
		super.initData();
		kjdb = KJDB.getInstanceDb();
		fiilUI();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		titlebar.setMode(TitleBarMode.LEFT_BUTTON);
		titlebar.setTitle("系统消息");
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);

		mEmptyLayout.setOnLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				fiilUI();
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle mBundle = new Bundle();
				SystemMessageGroup group = mData.get(position);
				if(group.getCount() == 1){//count=1,直接跳转到页面，保存到数据库
					// Only ids 3 and 2 put a url and title in the bundle; any other id with a
					// count of one opens the web view with an empty bundle.
					if(group.getId() == 3){
						mBundle.putString("url", mData.get(position).getUrl());
						mBundle.putString("title", "");
					}else if(group.getId() == 2){//公司简介
						mBundle.putString("url", mData.get(position).getUrl());
						mBundle.putString("title", "公司简介");
					}
					SystemMessageStatus msgStatus = new SystemMessageStatus();
					// Looks up the group's first message, so a count of one relies on msgList
					// holding at least one entry; a row found here means the message was read
					// before.
					List<SystemMessageStatus> list = kjdb.findAllByWhere(SystemMessageStatus.class, "msgId = " + group.getMsgList().get(0).getId());
					if(list.size() > 0){
						//do nothing
					}else{
						msgStatus.setId(1);
						msgStatus.setMsgId(group.getMsgList().get(0).getId());
						msgStatus.setGroupId(group.getId());
						kjdb.save(msgStatus);
						// Only a message read for the first time lowers the stored unread count.
						setUnReadNum();
					}
					// Flag that unread state changed.
					Constant.NEED_UPDATE = true;
					// Request code 9 is shared with the multi-message route, and onActivityResult
					// does not check it.
					showActivityForResult(aty, WebViewActivity.class, 9, mBundle);
				}else{
					mBundle.putInt("groupId", group.getId());
					showActivityForResult(aty, SysMsgActivity.class, 9, mBundle);
				}
				adapter.refresh(mData);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws from mData on return from either screen, so read marks saved here or by
		// SysMsgActivity show up.
		adapter.refresh(mData);
		super.onActivityResult(requestCode, resultCode, data);
	}

	OnClickListener leftOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private void fiilUI(){
		VolleyHttp.getInstance().get(Constant.SYS_MSG_GRP, true, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				KJLoger.debug(response);
				try {
					JSONObject obj = new JSONObject(response);
					// A non-zero status changes nothing on screen, and a JSONException is only
					// printed, so the layout keeps whatever state it had.
					if(obj.optInt("status")==0){
						mData = JSON.parseArray(obj.optString("data"), SystemMessageGroup.class);
						if(mData.size() > 0 ){
							// The adapter gets its own copy in the same order, while mData stays
							// the list that clicks index into and that later refreshes pass.
							ArrayList<SystemMessageGroup> list1 = new ArrayList<SystemMessageGroup>();
							for(int i = 0; i < mData.size(); i++){
								list1.add(mData.get(i));
							}
							adapter = new SysMsgGroupAdapter(listview, list1);
							listview.setAdapter(adapter);
							mEmptyLayout.dismiss();
						}else{
							// An empty array and a failed request both set error type 3.
							mEmptyLayout.setErrorType(3);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mEmptyLayout.setErrorType(3);
			}
		}, null);
	}
	
	private void setUnReadNum(){
		// Stops at zero: a stored 1 becomes 0, and a stored 0 stays 0.
		int num = PreferenceUtils.getUnreadNum(aty);
		if(num > 0)
			PreferenceUtils.setUnreadNum(aty, num - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

}
