/*
 * Lists the messages of one system message group. The group id arrives as the "groupId" intent
 * extra and is sent as the "id" parameter to Constant.SYS_MSGS, and the response list is reversed
 * before display. Tapping a message opens WebViewActivity with its URL and title. On the first
 * read it also saves a SystemMessageStatus row in KJDB and lowers the stored unread count by one,
 * stopping at zero. Tapping the empty layout repeats the request.
 */
package com.dalvatix.lincom.ui;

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
import com.dalvatix.lincom.adapter.SysMsgAdapter;
import com.dalvatix.lincom.domain.SystemMessage;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.TitleBar.TitleBarMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class SysMsgActivity extends KJActivity {

	@BindView(id = R.id.listView)
	ListView listview;
	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;

	/**
	 * Swapped for the parsed list on each successful load and handed to the adapter as is, so
	 * click positions and adapter rows refer to the same list.
	 */
	private List<SystemMessage> mData = new ArrayList<SystemMessage>();
	private SysMsgAdapter adapter;

	private KJDB kjdb;

	private String cache;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_list);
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
		// Uses the activity's own title, not one passed in by the caller.
		titlebar.setTitle(getTitle().toString());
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putString("url", mData.get(position).getUrl());
				mBundle.putString("title", mData.get(position).getTitle());
				// The web view is started before the read mark is saved and the unread count
				// lowered, both only on the first read of the message.
				showActivity(aty, WebViewActivity.class, mBundle);
				SystemMessageStatus msgStatus = new SystemMessageStatus();
				List<SystemMessageStatus> list = kjdb.findAllByWhere(
						SystemMessageStatus.class,
						"msgId = " + mData.get(position).getId());
				if (list.size() > 0) {
					// do nothing
				} else {
					msgStatus.setId(1);
					msgStatus.setMsgId(mData.get(position).getId());
					// Falls back to group 0 when the extra is absent, the same default the request
					// in fiilUI uses.
					msgStatus.setGroupId(getIntent().getIntExtra("groupId", 0));
					kjdb.save(msgStatus);
					// Only a message read for the first time lowers the unread count.
					setUnReadNum();
				}
				// Redraws at once so the newly saved read mark can show, then flags that unread
				// state changed.
				adapter.refresh(mData);
				Constant.NEED_UPDATE = true;
			}
		});
	}

	OnClickListener leftOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private void fiilUI() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",
				String.valueOf(getIntent().getIntExtra("groupId", 0)));
		VolleyHttp.getInstance().get(Constant.SYS_MSGS, true,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						KJLoger.debug(response);
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.optInt("status") == 0) {
								// A null result skips the block below and leaves the layout in
								// whatever state it had.
								mData = JSON.parseArray(obj.optString("data"),
										SystemMessage.class);
								// An empty data array shows the no-data state below.
								if (mData != null) {
									// Reverses in place before the adapter is built: a response
									// ordered a, b, c is shown as c, b, a.
									Collections.reverse(mData);
									adapter = new SysMsgAdapter(listview, mData);
									listview.setAdapter(adapter);
									if (mData.size() <= 0) {
										mEmptyLayout
												.setErrorType(3);
									} else {
										mEmptyLayout.dismiss();
									}

								}
							} else {
								// A non-zero status, a JSON parse failure and a network error all
								// end in error type 3, from which the user can tap to retry.
								mEmptyLayout.setErrorType(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mEmptyLayout.setErrorType(3);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mEmptyLayout.setErrorType(3);
					}
				}, params);
	}

	private void setUnReadNum() {
		// Example: a stored 2 becomes 1; at 0 nothing is written.
		int num = PreferenceUtils.getUnreadNum(aty);
		if (num > 0)
			PreferenceUtils.setUnreadNum(aty, num - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
