/*
 * Shows the user's services fetched from the GET_AND_DELETE_SERRVICE endpoint and routes to the
 * item picker, either with an existing service's data or empty for a new one. refresh parses the
 * response's "data" array into ServiceSupport objects and rebuilds the adapter; it runs from
 * initData, on each onResume, and from the empty layout's retry tap. The row-click handler turns a
 * service into a Bundle whose "item" id array ServiceItemActivity uses to preselect rows.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ServiceSupportAdapter;
import com.dalvatix.lincom.domain.ServiceItem;
import com.dalvatix.lincom.domain.ServiceSupport;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Lists the user's services. Tapping one opens ServiceItemActivity with that service's items
 * preselected and its fields passed on to ServiceAddActivity. The title-bar button adds a new one
 * through the same picker.
 */
public class ServiceSupportActivity extends KJActivity {

	private List<ServiceSupport> mData = new ArrayList<ServiceSupport>();
	private ServiceSupportAdapter adapter;

	@BindView(id = R.id.listView)
	ListView listview;

	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_list);
	}

	@Override
	public void initData() {
		super.initData();
		refresh();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
		titlebar.setTitle(getTitle().toString());
		titlebar.setRightText(R.string.service_add);
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
		titlebar.setOnRightTextClickedListener(rightClickListener);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				refresh();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Copies the service's item ids into an int array in list order; for example,
				// items with ids 2 and 4 give {2, 4}. getItems must not return null here.
				List<ServiceItem> dataItems = mData.get(arg2).getItems();
				int[] item = new int[dataItems.size()];
				for (int i = 0; i < dataItems.size(); i++)
					item[i] = dataItems.get(i).getId();
				Bundle mBundle = new Bundle();
				mBundle.putIntArray("item", item);
				// ServiceItemActivity itself reads only "item". It forwards this same bundle,
				// including id, name, price and desc, to ServiceAddActivity.
				mBundle.putInt("id", mData.get(arg2).getId());
				mBundle.putString("name", mData.get(arg2).getName());
				mBundle.putDouble("price", mData.get(arg2).getPrice());
				mBundle.putString("desc", mData.get(arg2).getDesc());
				showActivity(aty, ServiceItemActivity.class, mBundle);
			}
		});
	}

	View.OnClickListener rightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Caps the list at seven services. With 7 rows already loaded, the picker is not
			// opened and a toast states the limit.
			if (mData.size() < 7) {
				showActivity(aty, ServiceItemActivity.class);
			} else {
				ViewInject.toast("最多添加7项服务");
			}
		}
	};

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private void refresh() {
		VolleyHttp.getInstance().get(Constant.GET_AND_DELETE_SERRVICE, true,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String t) {
						KJLoger.debug(t);
						try {
							JSONObject obj = new JSONObject(t);
							// Only status 0 replaces the list. Any other status keeps the current
							// adapter and its list and shows the server's message.
							if (obj.optInt("status") == 0) {
								mData.clear();
								mData = JSON.parseArray(
										obj.optString("data"),
										ServiceSupport.class);
								adapter = new ServiceSupportAdapter(listview,
										mData);
								listview.setAdapter(adapter);
								// An empty array shows the empty layout's type 3 state instead of
								// an empty list.
								if (mData.size() <= 0)
									mEmptyLayout
											.setErrorType(3);
								else
									mEmptyLayout.dismiss();
							} else {
								ViewInject.toast(obj
										.getString("message"));
								if (adapter == null || adapter.getCount() <= 0)
									mEmptyLayout
											.setErrorType(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error shows the empty state, whatever rows are currently
						// displayed.
						mEmptyLayout.setErrorType(3);

					}
				}, null);
	}

	/**
	 * Refetches whenever the screen comes back to the foreground, so services added or edited in
	 * the picker flow appear on return. This runs as well as the request made in initData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
}
