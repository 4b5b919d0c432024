/*
 * Shows the friend requests sent to the current doctor as a pull-to-refresh list loaded from
 * Constant.APPLYFRIENDTOME_DOCTOR. refresh() is the single loader, and four things call it:
 * initData, a pull-down, a tap on the empty layout, and an ApplyForDoctorEvent from the EventBus.
 * On success, refresh() replaces mData and rebuilds the adapter through setData. Tapping a row
 * opens a different detail page depending on the request's status. The EventBus registration made
 * in onCreate is removed in onDestroy, so events stop reaching the page once it is destroyed.
 */
package com.dalvatix.lincom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ApplyForFriendAdapter;
import com.dalvatix.lincom.chat.service.event.ApplyForDoctorEvent;
import com.dalvatix.lincom.domain.ApplyForFriend;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshBase;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 好友申请列表 Activity
 *
 */
public class ApplyForFriendActivity extends KJActivity {
	@BindView(id = R.id.title_bar)
	TitleBar titlebar;
	@BindView(id = R.id.swiperefreshlayout)
	private PullToRefreshList mRefreshLayout;
	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;
	private ListView mList;
	private ApplyForFriendAdapter adapter;
	/**
	 * Each successful refresh replaces this list rather than appending to it. It starts empty, so
	 * the error handler and item clicks always have a list to check before the first response
	 * arrives.
	 */
	private List<ApplyForFriend> mData = new ArrayList<ApplyForFriend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(aty);
		// Runs after super.onCreate returns, so mRefreshLayout must already be bound by then;
		// getRefreshView supplies the ListView that the rest of the class uses.
		listViewPreference();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(aty);
	}

	/**
	 * EventBus invokes this for each posted ApplyForDoctorEvent, such as the one
	 * ApplyFriendInfoActivity posts after a request is accepted, so the list reloads without any
	 * user action.
	 */
	public void onEvent(ApplyForDoctorEvent event) {
		refresh();
	}

	/**
	 * A new adapter is built on every call over the current mData, so the list shows the latest
	 * parsed array.
	 */
	private void setData() {
		adapter = new ApplyForFriendAdapter(this, mData);
		mList.setAdapter(adapter);
		setEmptyLayout(mData);
	}

	private void listViewPreference() {
		mList = mRefreshLayout.getRefreshView();
		mList.setOverscrollFooter(null);
		mList.setOverscrollHeader(null);
		mList.setFastScrollEnabled(false);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mList.setDivider(null);
		// Load-more is off; if the pull-up callback still fires, it only marks that there is no
		// more data.
		mRefreshLayout.setPullLoadEnabled(false);
		mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mRefreshLayout.setHasMoreData(false);
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent;
				// Status 1 opens DoctorInfActivity and status 2 opens AddDoctorInfoActivity. Any
				// other value opens ApplyFriendInfoActivity with the request's applyId. In every
				// case the sender's fromId is passed as "id".
				if (mData.get(position).getStatus() == 1) {
					intent = new Intent(aty, DoctorInfActivity.class);
				} else if (mData.get(position).getStatus() == 2) {
					intent = new Intent(aty,  AddDoctorInfoActivity.class);
				} else {
					intent = new Intent(aty, ApplyFriendInfoActivity.class);
					intent.putExtra("applyId", mData.get(position).getApplyId());
				}
				intent.putExtra("id", mData.get(position).getFromId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		VolleyHttp.getInstance().get(Constant.APPLYFRIENDTOME_DOCTOR, true,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						KJLoger.debug(response);
						try {
							JSONObject obj = new JSONObject(response);
							// A status of 0 means success; any other value shows the server's
							// message as a toast and leaves mData as it was.
							if (obj.optInt("status") == 0) {
								mData = JSON.parseArray(obj.optString("data"),
										ApplyForFriend.class);
								// A missing or null data field counts as no requests.
								if (mData == null)
									mData = new ArrayList<ApplyForFriend>();
								setData();
							} else {
								ViewInject.toast(obj.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Placed in finally so both refresh indicators stop even when the body
							// fails to parse.
							mRefreshLayout.onPullDownRefreshComplete();
							mRefreshLayout.onPullUpRefreshComplete();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// If earlier rows are still on screen they stay visible and the overlay is
						// dismissed; only an empty list gets error type 3.
						if (mData.size() <= 0)//如果有缓存数据，则不显示“点击加载更多”
							mEmptyLayout.setErrorType(3);
						else 
							mEmptyLayout.dismiss();
						mRefreshLayout.onPullDownRefreshComplete();
						mRefreshLayout.onPullUpRefreshComplete();
					}
				}, null);
	}

	@Override
	public void initData() {
		super.initData();
		refresh();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_apply_for_friend);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titlebar.setTitle("新的朋友");
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the empty layout switches it to loading before reloading.
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				refresh();
			}
		});
	}

	/**
	 * 设置空视图层
	 * 
	 * @param data
	 */
	private <T> void setEmptyLayout(List<T> data) {
		// NO_FRIEND is shown for an empty result, and any rows dismiss the overlay.
		if (data.size() <= 0)
			mEmptyLayout.setErrorType(EmptyLayout.NO_FRIEND);
		else
			mEmptyLayout.dismiss();
	}

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
