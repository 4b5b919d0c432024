/*
 * Shows the user's patient contacts as a pinyin-sorted, letter-indexed list that can be narrowed
 * by search text and by group tab. refresh fetches the list over HTTP. setData then gives each
 * contact a sort letter, sorts the list, rebuilds the adapter and refreshes the blacklist cache.
 * Both filterData overloads rebuild the visible subset from datalist, using the shared
 * search_content and search_type. Every filter pass hands its result to the adapter, the side
 * letter bar and the empty layout together. Reloads happen on creation, on pull-down, on an
 * EventBus event, after the contact screen returns a false result, and on tapping the empty layout
 * while the all tab is selected.
 */
package com.dalvatix.lincom.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.AddressBookAdapter;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.event.PatientBlacklistSendMsgButtonVisiblityEvent;
import com.dalvatix.lincom.domain.AddressBook;
import com.dalvatix.lincom.enumeration.GroupEnum;
import com.dalvatix.lincom.ui.ContactInfoActivity;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.BaseFragment;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshBase;
import com.dalvatix.lincom.view.refreshlistview.PullToRefreshList;
import com.dalvatix.lincom.view.sortlistview.CharacterParser;
import com.dalvatix.lincom.view.sortlistview.PinyinComparator;
import com.dalvatix.lincom.view.sortlistview.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Fields marked with BindView are filled from the inflated layout by AnnotateUtil.initBindView in
 * onCreateView, so none of them can be used before that call.
 */
public class PatientFragment extends BaseFragment implements View.OnClickListener {

    @BindView(id = R.id.swiperefreshlayout)
    private PullToRefreshList mRefreshLayout;
    @BindView(id = R.id.layout_all)
    private RelativeLayout layout_all;
    @BindView(id = R.id.ziti_all)
    private TextView ziti_all;
    @BindView(id = R.id.ziti_vip)
    private TextView ziti_vip;
    @BindView(id = R.id.ziti_huanzhe)
    private TextView ziti_huanzhe;
    @BindView(id = R.id.ziti_other)
    private TextView ziti_other;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;// 没有网络时，显示的界面
    @BindView(id = R.id.sidrbar)
    private SideBar sideBar;
    @BindView(click = true, id = R.id.ll_search_all)
    private LinearLayout ll_search_all;
    @BindView(click = true, id = R.id.ll_search_pay)
    private LinearLayout ll_search_pay;
    @BindView(click = true, id = R.id.ll_search_private)
    private LinearLayout ll_search_private;
    @BindView(click = true, id = R.id.ll_search_others)
    private LinearLayout ll_search_others;
    @BindView(click = true, id = R.id.ll_search_blacklist)
    private LinearLayout ll_search_blacklist;
    @BindView(id = R.id.search_all)
    private Button search_all;
    @BindView(id = R.id.search_pay)
    private Button search_pay;
    @BindView(id = R.id.search_private)
    private Button search_private;
    @BindView(id = R.id.search_others)
    private Button search_others;
    @BindView(id = R.id.search_blacklist)
    private Button search_blacklist;
    @BindView(id = R.id.search_edittext)
    private CleanableEditText search_edittext;
    @BindView(id = R.id.txt_cancel)
    private TextView txt_cancel;

    private ListView mList;// 设置数据
    /**
     * Replaced as a whole by each successful response; setData sorts it and sets sort letters,
     * while both filters only read it, so it keeps the full unfiltered list.
     */
    private List<AddressBook> datalist;// 存放患者的列表
    private String URL = Constant.GET_PATIENTS;// URL
    /**
     * Null until the first successful response, so until then filterData(String) ignores non-empty
     * text and only search_content records it.
     */
    private AddressBookAdapter adapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * Mirrors the search box, so a tab change or a new response can reapply the text the user
     * typed.
     */
    private String search_content = ""; // 输入框内容
    /**
     * Set only by refreshButton and -1 until a group tab is clicked; contact group ids are
     * compared against GroupEnum indexes.
     */
    private int search_type = -1; // 搜索关注组

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, EventBus delivers
        // PatientBlacklistSendMsgButtonVisiblityEvent to onEvent by its method name.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any such event reloads the whole list from the server; nothing in the event itself is read.
     */
    public void onEvent(final PatientBlacklistSendMsgButtonVisiblityEvent event) {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.lincom_contacts_patientfragment, container, false);
        AnnotateUtil.initBindView(this, view);

        // Touching the root takes focus away from the search box, which fires its focus listener
        // to hide the cancel text, and also hides the keyboard. Returning false lets the touch
        // carry on to the views below.
        layout_all.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                layout_all.setFocusable(true);
                layout_all.setFocusableInTouchMode(true);
                layout_all.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                return false;
            }
        });
        initZiti();

        // Must follow initBindView, because it reads the ListView held inside mRefreshLayout.
        listViewPreference();
        // init() must run before refresh() because it creates the empty datalist; the error
        // listener reads datalist.size() and would otherwise find no list.
        init();

        refresh();

        return view;
    }

    /**
     * 图标设置
     */
    private void initZiti() {
        ziti_all.setTypeface(super.getIconFont());
        ziti_vip.setTypeface(super.getIconFont());
        ziti_huanzhe.setTypeface(super.getIconFont());
        ziti_other.setTypeface(super.getIconFont());
    }

    /**
     * 过滤查询，能够根据汉字或者拼音进行查询
     */
    private void init() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        datalist = new ArrayList<AddressBook>(); // 用来存放患者的Json
        // Each keystroke stores the text and filters at once; an emptied box falls through to the
        // group-only filter.
        search_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                search_content = s.toString();
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    txt_cancel.setVisibility(View.VISIBLE);
                } else {
                    txt_cancel.setVisibility(View.GONE);
				/*自动隐藏键盘*/
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                }
            }
        });

        // Setting empty text fires onTextChanged with an empty string, which restores the tab-only
        // list before focus moves back to the root layout.
        txt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                search_edittext.setText("");
                search_edittext.clearFocus();
                layout_all.setFocusable(true);
                layout_all.setFocusableInTouchMode(true);
                layout_all.requestFocus();
            }
        });

		/*
		 * 没网提示语页面事件
		 */
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry is offered only when the selected tab equals the all-group index; on any
                // other tab, taps on the empty layout do nothing.
                if (search_type == GroupEnum.ALL.getIndex()) {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    refresh();
                }
            }
        });
    }

    /**
     * 设置ListView的属性
     */
    private void listViewPreference() {
        mList = mRefreshLayout.getRefreshView();
        mList.setOverscrollFooter(null);
        mList.setOverscrollHeader(null);
        mList.setFastScrollEnabled(false);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setDivider(null);
        mRefreshLayout.setPullLoadEnabled(false);
        // The row is looked up through the adapter rather than datalist, because the rows shown
        // are a filtered subset of datalist.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        ContactInfoActivity.class);
                intent.putExtra("id", ((AddressBook) adapter
                        .getItem(position)).getId());
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }

        });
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
                        // Pull-up loading is switched off above, so this only tells the view there
                        // is nothing more to load.
                        mRefreshLayout.setHasMoreData(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the contact screen returns an Intent whose result extra is false or
        // absent. A null Intent leaves the list as it is.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (!result) {
                        // 重新获取列表

                        refresh();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void refresh() {
        /**
         * 从网络获取数据
         */
        VolleyHttp.getInstance().get(URL, true, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        KJLoger.debug(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status 0 means success; any other status shows the server's message
                            // and keeps the old list on screen.
                            if (jsonObject.optInt("status") == 0) {
                                // The new list replaces the old one instead of being merged, so
                                // contacts the server no longer returns drop out.
                                datalist = JSON.parseArray(jsonObject.optString("data"), AddressBook.class);
                                setData();
                                setNotFirstRefresh();
                            } else {
                                ViewInject.toast(jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            mRefreshLayout.onPullDownRefreshComplete();
                            mRefreshLayout.onPullUpRefreshComplete();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a failed request, earlier data stays visible if any was loaded;
                        // the no-contact state appears only when nothing has loaded yet.
                        if (datalist.size() <= 0) {
                            mEmptyLayout.setErrorType(EmptyLayout.NO_CONTACT);
                        } else {
                            mEmptyLayout.dismiss();
                        }
                        mRefreshLayout.onPullDownRefreshComplete();
                        mRefreshLayout.onPullUpRefreshComplete();
                    }
                }, null);
    }

    /*
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // A contact matches the text when its name contains it or its pinyin spelling starts with
        // it; for example, typing li matches a name spelled liming. Matches are then kept by
        // group: the exact group id, the friend and family groups under the others tab, or any
        // non-blacklisted contact under the all tab.
        List<AddressBook> filterDateList = new ArrayList<AddressBook>();

        if (TextUtils.isEmpty(filterStr)) {
            // Empty text falls back to the group-only filter.
            filterData();
        } else if (adapter != null) {
            filterDateList.clear();
            for (AddressBook sortModel : datalist) {
                String name = sortModel.getName();
                // Contacts without a name can never match a text search.
                if (name != null) {
                    if (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSpelling(name).startsWith(
                            filterStr.toString())) {
                            /* 关注类型 */
                        // 组2和组3也归入"其他"
                        if (sortModel.getGroupId() == search_type
                                || ((sortModel.getGroupId() == GroupEnum.FRIEND.getIndex() || sortModel.getGroupId() == GroupEnum.FAMILY.getIndex())
                                && search_type == GroupEnum.OTHERS.getIndex())) {
                            filterDateList.add(sortModel);
                        } else if (search_type == GroupEnum.ALL.getIndex()) {
                            if (sortModel.getGroupId() != GroupEnum.BLACKLIST
                                    .getIndex()) {
                                filterDateList.add(sortModel);
                            }
                        }

                    }

                }

            }
            // Keeps the pinyin order that the side bar's letter-to-position jumps depend on.
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);
            initsideBar(sideBar, filterDateList, mList, adapter);
            // Also ends any pull-refresh animation and shows the no-contact state when nothing
            // matched.
            setEmptyLayout(filterDateList);
        }

    }

    /**
     * 搜索为空的时候，并且根据ZIti进行搜索
     */
    private void filterData() {
        // Group-only filter used when the search text is empty. With an empty datalist nothing is
        // updated, so the list, side bar and empty layout keep their previous state.
        if (datalist.size() > 0) {
            List<AddressBook> filterDateList = new ArrayList<AddressBook>();

            // The all tab keeps every non-blacklisted contact. No sort is needed here, because
            // setData already sorted datalist and dropping rows keeps that order.
            if (search_type == GroupEnum.ALL.getIndex()) {
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getGroupId() != GroupEnum.BLACKLIST
                            .getIndex()) {
                        filterDateList.add(datalist.get(i));
                    }
                }
            } else {
                filterDateList.clear();
                for (AddressBook sortModel : datalist) {
                    int groupId = sortModel.getGroupId();
                    // 组2和组3也归入"其他"
                    if ((groupId == search_type)
                            || ((groupId == GroupEnum.FRIEND.getIndex()
                            || groupId == GroupEnum.FAMILY.getIndex()) & (search_type == GroupEnum.OTHERS
                            .getIndex()))) {
                        filterDateList.add(sortModel);
                    }
                }
                Collections.sort(filterDateList, pinyinComparator);
            }
            adapter.updateListView(filterDateList);
            initsideBar(sideBar, filterDateList, mList, adapter);
            setEmptyLayout(filterDateList);
        }
    }

    /**
     * 刷新关注类型界面 刷新Button颜色
     *
     * @param btn
     * @param type
     */
    private void refreshButton(Button btn, int type) {
        // Resets all five tab buttons to the unselected look before highlighting btn, so exactly
        // one button looks selected.
        search_all.setBackgroundDrawable(null);
        search_pay.setBackgroundDrawable(null);
        search_private.setBackgroundDrawable(null);
        search_others.setBackgroundDrawable(null);
        search_blacklist.setBackgroundDrawable(null);
        search_all.setTextColor(getResources().getColor(R.color.font_color_2));
        search_pay.setTextColor(getResources().getColor(R.color.font_color_2));
        search_private
                .setTextColor(getResources().getColor(R.color.font_color_2));
        search_others
                .setTextColor(getResources().getColor(R.color.font_color_2));
        search_blacklist.setTextColor(getResources().getColor(
                R.color.font_color_2));
        btn.setBackgroundResource(R.drawable.shape_search_type);
        btn.setTextColor(getResources().getColor(R.color.white));
        // Stores the new group, then reapplies the current search text, which reaches the
        // group-only filter when that text is empty.
        search_type = type;
        filterData(search_content);
    }

    /**
     * 根据数据显示或隐藏空布局
     *
     * @param data
     */
    private void setEmptyLayout(List data) {
        // Completes the refresh animations here too, because a filter pass ends every successful
        // load.
        mRefreshLayout.onPullDownRefreshComplete();
        mRefreshLayout.onPullUpRefreshComplete();
        if (data == null || data.size() <= 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_CONTACT);
        } else {
            mEmptyLayout.dismiss();
        }
    }

    /**
     * 用户各个组的关注字母
     *
     * @param sideBar 侧边字母列表类
     * @param datalist 数据类
     * @param mList 设置显示的列表
     * @param adapter 适配器
     */
    private void initsideBar(SideBar sideBar, final List<AddressBook> datalist,
                             final ListView mList, final SectionIndexer adapter) {
        // An empty list leaves the side bar's visibility and letters unchanged.
        if (datalist.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            // Map keys make the letters distinct; for example, sort letters B, A, B, # collapse to
            // the set {A, B, #}.
            Map<String, String> letterMap = new HashMap<String, String>(30);
            for (int i = 0; i < datalist.size(); i++) {
                letterMap.put(datalist.get(i).getSortLetters(), datalist.get(i)
                        .getSortLetters());
            }

            List<String> lettes = new ArrayList<String>(letterMap.size());
            for (String key : letterMap.keySet()) {
                lettes.add(key);
            }

            // Puts "@" first, "#" last and the rest in alphabetical order, so {A, B, #} becomes A,
            // B, #.
            Collections.sort(lettes, new Comparator<String>() {

                @Override
                public int compare(String first, String second) {
                    if (first.equals("@") || second.equals("#")) {
                        return -1;
                    }

                    if (first.equals("#") || second.equals("@")) {
                        return 1;
                    }

                    return first.compareTo(second);
                }
            });
            String[] letters = lettes.toArray(new String[letterMap.size()]);
            sideBar.setLetters(letters);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    if (datalist.size() > 0) {
                        // 该字母首次出现的位置
                        int position = adapter.getPositionForSection(s
                                .charAt(0));
                        // -1 means the letter has no row in the adapter, so the list does not
                        // move.
                        if (position != -1) {
                            mList.setSelection(position);
                        }

                    }
                }
            });
        }
    }

    /**
     * 通过ListView进行设置数据
     */
    private void setData() {
        // Clears the cached blacklist only when the new list is non-empty, so an empty response
        // keeps the old cache.
        if (datalist.size() > 0) {
            // 强制删除黑名单
            CacheService.removeAllBlackUser();
        }
        Map<String, String> letterMap = new HashMap<String, String>(30);
        for (int i = 0; i < datalist.size(); i++) {
            // For example, a name spelled wang gets sort letter W, while a spelling that starts
            // with a digit or symbol gets "#".
            String pinyin = characterParser.getSpelling(datalist.get(i).getName());// 汉子转拼音
            String sortString = pinyin.substring(0, 1).toUpperCase(); // 取第一天字母的首字母

            if (sortString.matches("[A-Z]")) {// 正则表达式判断是不是首字母
                datalist.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                datalist.get(i).setSortLetters("#");
            }
            // Passes each contact's group id and id to CacheService.isBlackList; the returned
            // value is not read here.
            CacheService.isBlackList(datalist.get(i).getGroupId(), datalist
                    .get(i).getId());
        }

        Collections.sort(datalist, pinyinComparator);

        // A new adapter is built on every successful load, so it is null only before the first
        // load.
        adapter = new AddressBookAdapter(getActivity(), datalist);
        mList.setAdapter(adapter);
        setEmptyLayout(datalist);
        // Reapplies the current tab and search text, so what is shown follows the filter rather
        // than the full datalist.
        filterData(search_content);
    }

	@Override
	public void onClick(View v) {
		// Each group layout maps to its own button and GroupEnum index, and refreshButton does the
		// rest.
		switch(v.getId())
		{
			case R.id.ll_search_all:
                refreshButton(search_all, GroupEnum.ALL.getIndex());
				break;
			case R.id.ll_search_pay:
                refreshButton(search_pay, GroupEnum.PAY.getIndex());
				break;
			case R.id.ll_search_private:
                refreshButton(search_private, GroupEnum.PRIVATE.getIndex());
				break;
			case R.id.ll_search_others:
                refreshButton(search_others, GroupEnum.OTHERS.getIndex());
				break;
			case R.id.ll_search_blacklist:
                refreshButton(search_blacklist, GroupEnum.BLACKLIST.getIndex());
				break;
		}
	}

}
