/*
 * Lets the user pick one or more service items from a list, then continues to ServiceAddActivity
 * with that selection. The list is first filled from the KJHttp string cache for the items URL, if
 * there is one, and then replaced by a network fetch through VolleyHttp. Both paths parse the
 * "data" array, mark the items whose ids arrive in the launching bundle's "item" array, and
 * rebuild the adapter. Selections live in the static selected_item list, which setData empties on
 * every load and the row-click handler keeps in step with each item's selected flag.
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
import com.dalvatix.lincom.adapter.ServiceItemAdapter;
import com.dalvatix.lincom.domain.ServiceItem;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class ServiceItemActivity extends KJActivity {

	/**
	 * Static reference to the most recent instance, assigned in initData.
	 */
	public static ServiceItemActivity instance = null;

	/**
	 * Static, so it outlives this screen. It must mirror the items whose isSelected is true, which
	 * is why setData and the row-click handler always update the flag and this list together.
	 */
	public static List<ServiceItem> selected_item = new ArrayList<ServiceItem>();

	private List<ServiceItem> mData = new ArrayList<ServiceItem>();
	private ServiceItemAdapter adapter;

	@BindView(id = R.id.listView)
	ListView listview;

	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;

	private KJHttp kjh;
	private String cache;
	private String URL = Constant.SERVICE_ITEMS;
	/**
	 * Launch extras. When non-null they carry the preselected "item" ids and are forwarded
	 * unchanged to ServiceAddActivity.
	 */
	private Bundle mBundle;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_list);
	}

	@Override
	public void initData() {
		super.initData();
		instance = this;
		kjh = KJHttp.getInstance();
		mBundle = getIntent().getExtras();
		fiilUI();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
		titlebar.setTitle(getTitle().toString());
		titlebar.setRightText(R.string.next);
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
				// Toggles the tapped item. Deselecting removes only the first selected_item entry
				// with the same id; for example, with ids [3, 5] selected, tapping 3 leaves [5].
				if (mData.get(arg2).isSelected()) {
					mData.get(arg2).setSelected(false);
					for (int i = 0; i < selected_item.size(); i++) {
						if (mData.get(arg2).getId() == selected_item.get(i)
								.getId()) {
							selected_item.remove(i);
							break;
						}
					}
				} else {
					mData.get(arg2).setSelected(true);
					selected_item.add(mData.get(arg2));
				}
				adapter.refresh(mData);
			}
		});
	}

	View.OnClickListener rightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// With nothing picked, the user gets a hint toast and stays on this screen.
			if (selected_item.size() <= 0) {
				ViewInject.toast(getString(R.string.service_item_hint));
				return;
			}
			if (mBundle != null)
				showActivity(aty, ServiceAddActivity.class, mBundle);
			else
				showActivity(aty, ServiceAddActivity.class);
		}
	};

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Runs from initData, so a cached list appears before refresh's request returns. refresh is
	 * called whether or not a cache existed.
	 */
	private void fiilUI() {
		cache = kjh.getStringCache(URL);
		if (!StringUtils.isEmpty(cache)) {
			try {
				mData.clear();
				mData = JSON.parseArray(
						new JSONObject(cache).optString("data"),
						ServiceItem.class);
				setData();
				adapter = new ServiceItemAdapter(listview, mData);
				listview.setAdapter(adapter);
				// An empty array shows the empty layout's type 3 state; otherwise the layout is
				// hidden so the rows show.
				if (mData.size() <= 0)
					mEmptyLayout.setErrorType(3);
				else
					mEmptyLayout.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		refresh();
	}

	private void refresh() {
		VolleyHttp.getInstance().get(URL, true, new Response.Listener<String>() {

			@Override
			public void onResponse(String t) {
				KJLoger.debug(t);
				try {
					JSONObject obj = new JSONObject(t);
					// Only status 0 replaces the list. Any other status toasts the server message
					// and shows the empty state only if no rows are on screen yet.
					if (obj.optInt("status") == 0) {
						mData.clear();
						mData = JSON.parseArray(obj.optString("data"),
								ServiceItem.class);
						setData();
						adapter = new ServiceItemAdapter(listview, mData);
						listview.setAdapter(adapter);
						if (mData.size() <= 0)
							mEmptyLayout.setErrorType(3);
						else
							mEmptyLayout.dismiss();
					} else {
						ViewInject.toast(obj.getString("message"));
						if (adapter == null || adapter.getCount() <= 0)
							mEmptyLayout.setErrorType(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error sets the empty state even when cached rows are already shown.
				mEmptyLayout.setErrorType(3);

			}
		}, null);
	}

	/**
	 * Rebuilds selected_item from scratch: for each id in the bundle's "item" array, every loaded
	 * item with that id is flagged and added. For example, item = {2, 4} over loaded ids 1 to 5
	 * flags items 2 and 4 and leaves selected_item as [2, 4]. Ids with no match are skipped, and
	 * without a bundle or array the selection stays empty.
	 */
	private void setData() {
		selected_item.clear();
		if (mBundle != null) {
			int[] item = mBundle.getIntArray("item");
			if (item != null) {
				for (int i = 0; i < item.length; i++) {
					for (int j = 0; j < mData.size(); j++) {
						if (item[i] == mData.get(j).getId()) {
							mData.get(j).setSelected(true);
							selected_item.add(mData.get(j));
						}
					}
				}
			}
		}
	}
}
