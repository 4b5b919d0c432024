/*
 * Lists doctors fetched from the server, sorted by the first letter of each name's spelling, with
 * a letter side bar for jumping and a search box that filters as the user types. Each load through
 * initDoctors replaces the docs field. setZidianList then tags every doctor with a sort letter,
 * sorts docs in place and builds a new adapter, and initsideBar rebuilds the side bar from the
 * list being shown. The search box's text watcher drives filterData, which narrows or restores the
 * adapter's list and only reads docs. Loads run on resume and on pull-down, and tapping a row
 * opens AddDoctorInfoActivity for that doctor.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.DoctorListAdapter;
import com.dalvatix.lincom.domain.DoctorSearch;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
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

public class AddDoctorActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.swiperefreshlayout)
    private PullToRefreshList mRefreshLayout;
    @BindView(id = R.id.layout_all)
    private RelativeLayout layout_all;
    @BindView(id = R.id.sidrbar)
    private SideBar sideBar;
    @BindView(id = R.id.txt_cancel)
    private TextView txt_cancel;
    /**
     * 存放拼音集合的类
     */
    private CharacterParser characterParser;
    /**
     * 搜索输入框
     */
    @BindView(id = R.id.search_edittext)
    private CleanableEditText search_edittext;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator = new PinyinComparator();
    private ProgressDialog pd;
    private DoctorListAdapter adapter;
    private ListView mList;
    /**
     * Full unfiltered result of the last successful load; filtering builds separate lists from it.
     * It starts empty, so size checks made before the first load see zero.
     */
    List<DoctorSearch> docs = new ArrayList<>(10);
    private String search_content = "";


    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_add_doctor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // This dialog is closed once the first load of the list ends, whether it succeeded or not.
        pd = ProgressDialog.show(aty, "提示", "加载中，请稍后……");
        initTitleBar();
        listViewPreference();
        initListView();
    }


    private void initListView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Every change runs filterData, including the setText("") calls in onResume, pull-down and
        // the cancel button, so clearing the box restores the full list when docs is not empty.
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                search_content = s.toString();
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
        // Tapping the empty or error view shows the loading state and retries the fetch.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                initDoctors();
            }
        });
        // The cancel text is shown only while the search box has focus; losing focus also hides
        // the soft keyboard.
        search_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txt_cancel.setVisibility(View.VISIBLE);
                } else {
                    txt_cancel.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) aty.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text restores the full list through the text watcher before focus
                // is dropped, and dropping focus hides the cancel text and the keyboard.
                search_edittext.setText("");
                search_edittext.clearFocus();
            }
        });
    }

    /**
     * Fetches all doctors again and replaces docs completely. Status 0 means success; any other
     * status shows the server message and keeps the old list, with the empty state when it is empty.
     */
    private void initDoctors() {
        VolleyHttp.getInstance().get(Constant.SEARCH_DOCTORFORDOC, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                KJLoger.debug(t);
                try {
                    JSONObject obj = new JSONObject(t);
                    if (obj.optInt("status") == 0) {
                        docs = JSON.parseArray(obj.optString("data"), DoctorSearch.class);
                        // setZidianList must run before initsideBar, because it assigns the sort
                        // letters the side bar groups by and creates the adapter the bar jumps
                        // through.
                        setZidianList();
                        initsideBar(sideBar, docs, mList, adapter);
                    } else {
                        ViewInject.toast(obj.optString("message"));
                        setEmptyLayout(docs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setEmptyLayout(docs);
                } finally {
                    // The finally block runs for success, error status and bad JSON alike, so the
                    // dialog and both refresh indicators stop in each case.
                    pd.dismiss();
                    mRefreshLayout.onPullDownRefreshComplete();
                    mRefreshLayout.onPullUpRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure leaves docs as it was, so the list stays visible if an
                // earlier load had filled it.
                if (docs.size() <= 0) {
                    mEmptyLayout.setErrorType(EmptyLayout.NO_DOCTOR);
                } else {
                    mEmptyLayout.dismiss();
                }
                pd.dismiss();
                mRefreshLayout.onPullDownRefreshComplete();
                mRefreshLayout.onPullUpRefreshComplete();
            }
        }, null);
    }

    private void setZidianList() {
        //去除重复字母元素
        Map<String, String> letterMap = new HashMap<>(30);
        for (int i = 0; i < docs.size(); i++) {
            // The key is the first character of the name's spelling, upper-cased; for example a
            // spelling starting with "z" gives "Z", while one starting with a digit or another
            // symbol fails the [A-Z] test and gets "#".
            String sortString = characterParser.getSpelling(docs.get(i).getName())
                    .substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                docs.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                docs.get(i).setSortLetters("#");
            }
            // letterMap keeps each distinct sort letter once, because a repeated key overwrites
            // the earlier entry.
            letterMap.put(docs.get(i).getSortLetters(), docs.get(i).getSortLetters());
        }

        List<String> lettes = new ArrayList<>(letterMap.size());
        // docs itself is sorted in place, so the adapter created below shows doctors in comparator
        // order.
        Collections.sort(docs, pinyinComparator);
        for (String key : letterMap.keySet()) {
            lettes.add(key);
        }

        Collections.sort(lettes, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });
        // A new adapter replaces the old one on every successful load; filterData and the item
        // click listener read this field, so they act on the latest one.
        adapter = new DoctorListAdapter(aty, docs);
        mList.setAdapter(adapter);
        setEmptyLayout(docs);
    }

    /**
     * Shows the no-doctor state for an empty list and hides the empty view otherwise; the
     * parameter shadows the docs field, so the caller chooses which list decides.
     */
    private void setEmptyLayout(List<DoctorSearch> docs) {
        if (docs.size() <= 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DOCTOR);
        } else {
            mEmptyLayout.dismiss();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<DoctorSearch> filterDateList = new ArrayList<>();

        // An empty query hands over to the no-argument overload, which restores the full list.
        if (TextUtils.isEmpty(filterStr)) {
            filterData();
        } else {
            filterDateList.clear();
            for (DoctorSearch doctor : docs) {
                String name = doctor.getName();
                if (name != null) {
                    // A doctor matches when the query appears anywhere in the name or when the
                    // name's spelling begins with it; for example "li" matches any name whose
                    // spelling starts with "li". Matching is case sensitive, and names that are
                    // null are skipped.
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSpelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(doctor);
                    }
                }
            }

            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            // There is no adapter yet when the first load failed and the user types a search.
            if (adapter != null)
                adapter.updateListView(filterDateList);
            // When matches remain, the side bar is rebuilt from them so that it lists only their
            // letters.
            initsideBar(sideBar, filterDateList, mList, adapter);
            setEmptyLayout(filterDateList);
        }
    }

    /**
     * 恢复完整列表并更新ListView
     */
    private void filterData() {
        // Before anything is loaded this does nothing, which also keeps it from using the adapter
        // before the first successful load creates it.
        if (docs.size() > 0) {
            // A copy of docs is sorted and handed over, so sorting here never reorders docs.
            List<DoctorSearch> filterDateList = new ArrayList<>();
            filterDateList.clear();
            for (DoctorSearch patient : docs) {
                filterDateList.add(patient);
            }

            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);
            initsideBar(sideBar, filterDateList, mList, adapter);
            setEmptyLayout(filterDateList);
        }
    }

    /**
     * Takes the list and the adapter as parameters so the side bar can follow either the full list
     * or a filtered one. With an empty list the bar is left as it was, and in every case the
     * loading dialog is dismissed.
     */
    private void initsideBar(SideBar sideBar, final List<DoctorSearch> datalist, final ListView mList, final SectionIndexer adapter) {
        if (datalist.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            Map<String, String> letterMap = new HashMap<>(30);
            for (int i = 0; i < datalist.size(); i++) {
                letterMap.put(datalist.get(i).getSortLetters(), datalist.get(i).getSortLetters());
            }
            List<String> lettes = new ArrayList<>(letterMap.size());
            for (String key : letterMap.keySet()) {
                lettes.add(key);
            }
            // Letters sort alphabetically, with "@" forced first and "#" forced last; for example
            // {"#", "C", "A"} becomes A, C, #.
            Collections.sort(lettes, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    if (s.equals("@") || t1.equals("#")) {
                        return -1;
                    } else if (s.equals("#") || t1.equals("@")) {
                        return 1;
                    } else {
                        return s.compareTo(t1);
                    }
                }
            });
            // The bar's letters and its listener are replaced on each call, so the listener uses
            // the list and adapter passed this time.
            sideBar.setLetters(lettes.toArray(new String[letterMap.size()]));
            sideBar.setOnTouchingLetterChangedListener(
                    new SideBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s) {
                            if (datalist.size() > 0) {
                                //该字母首次出现的位置
                                int position = adapter.getPositionForSection(s.charAt(0));
                                // A result of -1 leaves the scroll position unchanged.
                                if (position != -1) {
                                    mList.setSelection(position);
                                }
                            }
                        }
                    });
        }
        pd.dismiss();
    }

    private void listViewPreference() {
        // The pull-to-refresh widget wraps the real ListView, and all the list settings and the
        // click listener below apply to that inner view.
        mList = mRefreshLayout.getRefreshView();
        mList.setOverscrollFooter(null);
        mList.setFastScrollEnabled(false);
        mList.setOverscrollHeader(null);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setDivider(null);
        // Pull-up loading is turned off because the whole list comes from one request; the pull-up
        // handler only reports that there is no more data.
        mRefreshLayout.setPullLoadEnabled(false);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(AddDoctorActivity.this, AddDoctorInfoActivity.class);
                // The row position indexes the adapter's current list, which may be filtered, and
                // the doctor's accid is passed under the "id" extra.
                intent.putExtra("id", ((DoctorSearch) adapter.getItem(position)).getAccid());
                startActivity(intent);
            }
        });

        mRefreshLayout
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //刷新的时候需要将界面上面的录入数据清除
                        search_edittext.setText("");
                        initDoctors();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        mRefreshLayout.setHasMoreData(false);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen clears the search, which restores the full list through the
        // text watcher, and then reloads the doctors from the server.
        search_edittext.setText("");
        initDoctors();
    }

    /**
     * 初始化title titleOnclick
     */
    private void initTitleBar() {
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle("添加医生");
        titlebar.setOnLeftButtonClickedListener(getDefaultBackOnClickListener());
        // Touching the root layout moves focus to it, which hides the cancel text through the
        // search box's focus listener, and then closes the keyboard; returning false does not
        // consume the event.
        layout_all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout_all.setFocusable(true);
                layout_all.setFocusableInTouchMode(true);
                layout_all.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                return false;
            }
        });
    }
}
