/*
 * Lets the user pick contacts for a bulk message and hands the picked ids and names to
 * MassSMSActivity. refresh fetches the contact list and drops entries that CacheService flags as
 * blacklisted. setData then gives each entry a first-letter sort key, sorts the list and binds a
 * checkable adapter. The four tab layouts set search_type and call filterData, which unchecks
 * every entry and shows only the chosen group, rebuilding the side bar letters from what is shown.
 * datalist and adapter are replaced on each successful refresh, so the listeners read these fields
 * when they fire.
 */
package com.dalvatix.lincom.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.CheckAddressAdapter;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.domain.AddressBook;
import com.dalvatix.lincom.enumeration.GroupEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshBase;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshList;
import com.dalvatix.lincom.view.sortlistview.CharacterParser;
import com.dalvatix.lincom.view.sortlistview.PinyinComparator;
import com.dalvatix.lincom.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class SendMessageActivity extends KJActivity implements
		View.OnClickListener {

	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;

	@BindView(id = R.id.swiperefreshlayout)
	private PullToRefreshList mRefreshLayout;

	@BindView(id = R.id.sidebar)
	private SideBar sideBar;

	@BindView(id = R.id.search_all)
	private Button search_all;
	@BindView(id = R.id.search_pay)
	private Button search_pay;
	@BindView(id = R.id.search_private)
	private Button search_private;
	@BindView(id = R.id.search_others)
	private Button search_others;

	@BindView(id = R.id.rl_next)
	private RelativeLayout rl_next;
	@BindView(id = R.id.txt_next)
	private TextView txt_next;

	/**
	 * Full sorted contact list from the last successful refresh; the adapter may be showing only a
	 * filtered subset of it.
	 */
	private List<AddressBook> datalist;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private CheckAddressAdapter adapter;

	@BindView(id = R.id.ziti_all)
	private TextView ziti_all;
	@BindView(id = R.id.ziti_vip)
	private TextView ziti_vip;
	@BindView(id = R.id.ziti_huanzhe)
	private TextView ziti_huanzhe;
	@BindView(id = R.id.ziti_other)
	private TextView ziti_other;

	/**
	 * Group index of the selected tab, -1 until a tab is tapped; the filters compare it with
	 * GroupEnum indexes and each entry's group id.
	 */
	private int search_type = -1;
	/**
	 * Nothing in this class changes it, so filterData(search_content) always takes its
	 * empty-string path into the no-argument filterData.
	 */
	private String search_content = "";

	@BindView(id = R.id.layout_search_all, click = true)
	private LinearLayout layout_search_all;
	@BindView(id = R.id.layout_search_others, click = true)
	private LinearLayout layout_search_others;
	@BindView(id = R.id.layout_search_private, click = true)
	private LinearLayout layout_search_private;
	@BindView(id = R.id.layout_search_pay, click = true)
	private LinearLayout layout_search_pay;

	private ListView mList;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lincom_send_message);
	}

	@Override
	public void initData() {
		super.initData();
		init();
		refresh();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		// First adapter, over the list created in init; setData replaces it once the contact list
		// arrives.
		adapter = new CheckAddressAdapter(this, datalist, txt_next);
		initZiti();
		initTitle();
		listViewPreference();
		rl_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> idList = new ArrayList<Integer>();
				ArrayList<String> nameList = new ArrayList<String>();
				// Walks every entry of datalist, not only the filtered ones shown, but filterData
				// resets all check flags, so only checks made since the last filter are collected.
				for (int i = 0; i < datalist.size(); i++) {
					if (datalist.get(i).getIsCheck()) {
						idList.add(datalist.get(i).getId());
						nameList.add(datalist.get(i).getName());
					}
				}
				// With nothing checked the user gets a toast and stays here; otherwise the two
				// lists go out under the keys "idList" and "nameList" in matching order.
				if (idList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请选择联系人",
							Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putIntegerArrayList("idList", idList);
					bundle.putStringArrayList("nameList", nameList);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(SendMessageActivity.this,
							MassSMSActivity.class);
					SendMessageActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void init() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		datalist = new ArrayList<AddressBook>();
		// Jumps the list to the first row of the touched letter; getPositionForSection returns -1
		// when no row has it, and the selection is then left alone.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						if (datalist.size() > 0) {
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								mList.setSelection(position);
							}
						}

					}
				});
	}

	private void listViewPreference() {
		mList = mRefreshLayout.getRefreshView();

		mList.setOverscrollFooter(null);
		mList.setOverscrollHeader(null);
		mList.setFastScrollEnabled(false);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mList.setDivider(null);
		// Only pull-down refreshes; the pull-up callback below just marks that there is no more
		// data.
		mRefreshLayout.setPullLoadEnabled(false);

		mRefreshLayout
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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
	}

	private void initZiti() {

		ziti_all.setTypeface(Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "iconfont.ttf"));
		ziti_vip.setTypeface(Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "iconfont.ttf"));
		ziti_huanzhe.setTypeface(Typeface.createFromAsset(
				getApplicationContext().getAssets(), "iconfont.ttf"));
		ziti_other.setTypeface(Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "iconfont.ttf"));
	}

	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.choose_contacts));
		titleBar.setRightTextStr("全选");
		titleBar.setOnLeftButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setOnRightTextClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all shows the cancel button; cancel unchecks every entry and swaps the
				// buttons back.
				adapter.checkAll();
				titleBar.setHelp("取消");
			}
		});
		titleBar.setOnHelpClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.noCheckAll();
				titleBar.getHelp().setVisibility(View.GONE);
				titleBar.getRightText().setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches all contacts, rebuilds the blacklist cache, drops group id 5 and rebuilds the list.
	 * Both paths end the pull-to-refresh spinners.
	 */
	public void refresh() {
		VolleyHttp.getInstance().get(Constant.GET_PATIENTS, true,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							KJLoger.debug(response);
							JSONObject obj = new JSONObject(response);
							// A status of 0 means success; any other status shows the server's
							// message and keeps the current list.
							if (obj.optInt("status") == 0) {
								datalist = JSON.parseArray(
										obj.optString("data"),
										AddressBook.class);
								if (datalist.size() > 0) {
									// 清除所有黑名单用户
									CacheService.removeAllBlackUser();
								}
								// 先按全部患者加入聊天软件黑名单，再去掉黑名单患者
								// i-- re-examines the element that shifted into slot i. For group
								// ids [5,5,1], both 5s are removed and [1] remains.
								for (int i = 0; i < datalist.size(); i++) {
									if (CacheService.isBlackList(datalist.get(i).getGroupId(),
											datalist.get(i).getId())) {
										datalist.remove(i);
										i--;
									}
								}

								setData();
							} else {
								ViewInject.toast(obj.optString("message"));
								// The finally block still runs after this return, so the spinners
								// stop on every response path.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mRefreshLayout.onPullDownRefreshComplete();
							mRefreshLayout.onPullUpRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRefreshLayout.onPullDownRefreshComplete();
						mRefreshLayout.onPullUpRefreshComplete();
					}
				}, null);
	}

	private void setData() {

		// On an empty list the side bar keeps its current visibility.
		if (datalist.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);
		}

		Map<String, String> letterMap = new HashMap<String, String>(30);
		for (int i = 0; i < datalist.size(); i++) {
			// The first letter of the name's spelling becomes the section key; for example a
			// spelling starting with "z" gives "Z", while one starting with a digit falls outside
			// [A-Z] and gives "#".
			String sortString = characterParser.getSpelling(
					datalist.get(i).getName()).substring(0, 1)
					.toUpperCase();

			if (sortString.matches("[A-Z]")) {
				datalist.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				datalist.get(i).setSortLetters("#");
			}
			// Used as a set, so each letter appears once however many names share it.
			letterMap
					.put(datalist.get(i).getSortLetters(), datalist.get(i)
							.getSortLetters());
		}
		List<String> lettes = new ArrayList<String>(letterMap.size());
		for (String key : letterMap.keySet()) {
			lettes.add(key);
		}
		// Plain compareTo puts "#" before "A"; when the list is not empty, filterData then
		// replaces these letters through initsideBar, which moves "#" to the end.
		Collections.sort(lettes, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});

		sideBar.setLetters(lettes.toArray(new String[letterMap.size()]));

		Collections.sort(datalist, pinyinComparator);

		// A new adapter over the freshly sorted list, then the current tab's filter is applied to
		// it.
		adapter = new CheckAddressAdapter(this, datalist, txt_next);
		mList.setAdapter(adapter);
		filterData(search_content);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 *            过滤条件
	 */
	private void filterData(String filterStr) {

		// Every entry is unchecked first, so changing the filter never carries hidden checks into
		// the next step.
		List<AddressBook> filterDateList = new ArrayList<AddressBook>();
		for (AddressBook patient : datalist) {
			patient.setIsCheck(false);
		}

		if (TextUtils.isEmpty(filterStr)) {
			filterData();
		} else {
			filterDateList.clear();
			for (AddressBook patient : datalist) {
				String name = patient.getName();
				if (name != null) {
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSpelling(name).startsWith(
									filterStr.toString())) {
						// An entry is kept if its group equals the selected tab, or if the tab is
						// ALL and the entry is not in the blacklist group.
						if (patient.getGroupId() == search_type) {
							filterDateList.add(patient);
						} else if (search_type == GroupEnum.ALL
								.getIndex()
								&& patient.getGroupId() != GroupEnum.BLACKLIST
										.getIndex()) {
							filterDateList.add(patient);
						}
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
			initsideBar(sideBar, filterDateList, mList, adapter);
		}
	}

	private void filterData() {
		// On an empty list nothing is updated, so the adapter and side bar keep their previous
		// contents.
		if (datalist.size() > 0) {
			List<AddressBook> filterDateList = new ArrayList<AddressBook>();
			// The ALL tab keeps datalist's order, already sorted by setData, leaving out only the
			// blacklist group.
			if (search_type == GroupEnum.ALL.getIndex()) {
				for (int i = 0; i < datalist.size(); i++) {
					if (datalist.get(i).getGroupId() != GroupEnum.BLACKLIST
							.getIndex()) {
						filterDateList.add(datalist.get(i));
					}
				}
			} else {
				filterDateList.clear();
				for (AddressBook patient : datalist) {
					int grpId = patient.getGroupId();
					// The OTHERS tab also takes FRIEND and FAMILY entries; for example with
					// search_type at OTHERS an entry in the FRIEND group is kept even though its
					// id differs from search_type.
					boolean othersFlag = ((grpId == GroupEnum.FRIEND.getIndex()) || (grpId == GroupEnum.FAMILY.getIndex()))
							& (search_type == GroupEnum.OTHERS
									.getIndex());
					if ((grpId == search_type) || othersFlag) {
						filterDateList.add(patient);
					}
				}
				Collections.sort(filterDateList, pinyinComparator);
			}
			adapter.updateListView(filterDateList);
			initsideBar(sideBar, filterDateList, mList, adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// The four tab layouts are bound with click = true, which sends their clicks to this
		// method; each maps to one GroupEnum index.
		switch (v.getId()) {
		case R.id.layout_search_all:
			refreshButton(search_all, GroupEnum.ALL.getIndex());
			break;
		case R.id.layout_search_pay:
			refreshButton(search_pay, GroupEnum.PAY.getIndex());
			break;
		case R.id.layout_search_private:
			refreshButton(search_private, GroupEnum.PRIVATE.getIndex());
			break;
		case R.id.layout_search_others:
			refreshButton(search_others, GroupEnum.OTHERS.getIndex());
			break;
		default:
			break;

		}
	}

	private void refreshButton(Button btn, int type) {
		// Clears the highlight and text colour of all four tabs before styling the chosen one, so
		// only one tab looks selected.
		search_all.setBackgroundDrawable(null);
		search_pay.setBackgroundDrawable(null);
		search_private.setBackgroundDrawable(null);
		search_others.setBackgroundDrawable(null);

		search_all.setTextColor(getResources().getColor(R.color.font_color_2));
		search_pay.setTextColor(getResources().getColor(R.color.font_color_2));
		search_private.setTextColor(getResources().getColor(
				R.color.font_color_2));
		search_others.setTextColor(getResources()
				.getColor(R.color.font_color_2));

		btn.setBackgroundResource(R.drawable.shape_search_type);
		btn.setTextColor(getResources().getColor(R.color.white));

		search_type = type;
		// Filtering unchecks every entry, so the next label is set back to its plain text
		// afterwards.
		filterData(search_content);

		txt_next.setText("下一步");
	}

	// 初始化右侧sidebar
	private void initsideBar(final SideBar sideBar,
			final List<AddressBook> datalist, final ListView mList,
			final SectionIndexer adapter) {
		// The parameters shadow the fields of the same names, so the side bar is built from the
		// list that is shown and the adapter passed in.
		if (datalist.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);
			Map<String, String> letterMap = new HashMap<String, String>(30);
			for (int i = 0; i < datalist.size(); i++) {
				letterMap.put(datalist.get(i).getSortLetters(), datalist.get(i)
						.getSortLetters());
			}
			// 对集合中的key进行排序
			List<String> lettes = new ArrayList<String>(letterMap.size());
			for (String key : letterMap.keySet()) {
				lettes.add(key);
			}
			Collections.sort(lettes, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// Sorts "@" first, "#" last and other letters in order; for example {"#", "B",
					// "A"} becomes A, B, #.
					if (!lhs.equals("@") && !rhs.equals("#")) {
						if (!lhs.equals("#") && !rhs.equals("@")) {
							return lhs.compareTo(rhs);
						} else {
							return 1;
						}
					} else {
						return -1;
					}
				}
			});

			sideBar.setLetters(lettes.toArray(new String[letterMap.size()]));

			// Replaces the listener set in init, so letter taps look up positions in the shown
			// list.
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					if (datalist.size() > 0) {
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							mList.setSelection(position);
						}
					}

				}
			});
		} else {
			// With no rows to index, the side bar is hidden but keeps its space in the layout.
			sideBar.setVisibility(View.INVISIBLE);
		}

	}
}
