/*
 * Shows a list of doctors fetched from the server, sorted by the pinyin of their names, with a
 * letter side bar for jumping, a search box that filters the list, and a badge counting pending
 * friend requests. onCreateView binds the views, configures the list and its listeners, then sends
 * two requests: one for the badge count and one for the doctors. A successful doctor response
 * replaces docs, rebuilds the adapter and the side bar, and sets the empty state. Search filters
 * never refetch; they build new lists from docs and push them into the same adapter. EventBus
 * events either reload both requests or raise the badge count locally.
 */
package com.dalvatix.lincom.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.DoctorFriendAdapter;
import com.dalvatix.lincom.chat.service.event.ApplyForDoctorEvent;
import com.dalvatix.lincom.chat.service.event.RefreshApplyCountEvent;
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.ui.ApplyForFriendActivity;
import com.dalvatix.lincom.ui.DoctorInfActivity;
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

public class DoctorFragment extends BaseFragment implements View.OnClickListener {
    private DoctorFriendAdapter doctoradapter;
    private CharacterParser doctorcharacterParser;
    /**
     * Replaced by a fresh instance in initListViewDoc, so the initializer only matters before that
     * call.
     */
    private PinyinComparator doctorpinyinComparator = new PinyinComparator();
    @BindView(id = R.id.doctorswiperefreshlayout)
    private PullToRefreshList doctorswiperefreshlayout;
    @BindView(id = R.id.doctorsidrbar)
    private SideBar doctorslidebar;
    private ListView doctormList;
    @BindView(id = R.id.newdoctorLayout)
    private LinearLayout newdoctorLayout;
    @BindView(id = R.id.search_edittext)
    private CleanableEditText search_edittext;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.txt_cancel)
    private TextView txt_cancel;
    private String search_content = "";
    @BindView(id = R.id.applyView)
    private LinearLayout applyView;
    @BindView(id = R.id.applycount)
    private TextView applycount;
    /**
     * Pending request count shown on the badge; set from the server and incremented locally by
     * RefreshApplyCountEvent.
     */
    private int cou;

    /**
     * Last full list from the server; search results are separate lists derived from it, so
     * clearing the search can restore everything.
     */
    List<Doctor> docs = new ArrayList<Doctor>(10);

    @Override
    protected void lazyLoad() {
    }

    public void onCreate(Bundle savedInstanceState) {

        // EventBus finds the onEvent methods by name, so registration must happen before any event
        // is posted; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lincom_contacts_doctorfragment, container, false);
        // Fields annotated with BindView are only filled here, so every init call below depends on
        // running after it.
        AnnotateUtil.initBindView(this, view);
        // Must run before the first load because it sets doctormList, which setZidianList and the
        // side bar use.
        listViewPreferenceDoc();
        initListViewDoc();
        initApplyCount();
        initDoctors();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Another part of the app reports a friend change: both the badge and the doctor list are
     * reloaded from the server.
     */
    public void onEvent(ApplyForDoctorEvent event) {
        initApplyCount();
        initDoctors();
    }

    /**
     * Asks the server for the number of pending friend requests and shows it on the badge.
     */
    private void initApplyCount() {
        VolleyHttp.getInstance().get(Constant.APPLYCOUNT, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                KJLoger.debug("log:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.optInt("status");
                    if (status == 0) {
                        // data is parsed as a string and trimmed before parsing it as a number.
                        // For example, " 3" gives cou 3 and shows the badge, while "0" hides it.
                        String count = JSON.parseObject(obj.getString("data"), String.class).trim();
                        cou = Integer.parseInt(count);
                        if (cou > 0) {
                            applycount.setText(count);
                            ((GradientDrawable) applyView.getBackground()).setColor(Color.RED);
                            applyView.setVisibility(View.VISIBLE);
                        } else {
                            applyView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KJLoger.debug("log:" + error.toString());
            }
        }, null);
    }

    /**
     * Updates the badge without a server call. For example, with cou at 2 the badge shows 3, and
     * it is made visible even if it was hidden.
     */
    public void onEvent(RefreshApplyCountEvent event) {
        applyView.setVisibility(View.VISIBLE);
        ((GradientDrawable) applyView.getBackground()).setColor(Color.RED);
        cou++;
        applycount.setText(String.valueOf(cou));
    }

    private void listViewPreferenceDoc() {
        doctormList = doctorswiperefreshlayout.getRefreshView();
        doctormList.setOverscrollFooter(null);
        doctormList.setOverscrollHeader(null);
        doctormList.setFastScrollEnabled(false);
        doctormList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        doctormList.setDivider(null);
        // Every doctor comes back in one request, so there is nothing to page; pull-up loading
        // stays off.
        doctorswiperefreshlayout.setPullLoadEnabled(false);
        doctormList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DoctorInfActivity.class);
                // Positions come from the adapter, so a click on a filtered list still opens the
                // doctor shown in that row.
                intent.putExtra("id", ((Doctor) doctoradapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
        doctorswiperefreshlayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the search box triggers the watcher, which restores the full list
                // before the new request returns.
                search_edittext.setText("");
                initDoctors();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Any pull-up just reports that there is no more data.
                doctorswiperefreshlayout.setHasMoreData(false);
            }
        });

    }

    @Override
    public void refresh() {
        initDoctors();
    }

    @Override
    public void onClick(View view) {
    }

    private void initDoctors() {
        VolleyHttp.getInstance().get(Constant.FRIEND_DOCTORFORDOC, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("status") == 0) {
                        // Replaces docs entirely, so a search typed before this point is not
                        // reapplied to the new list.
                        docs = JSON.parseArray(obj.optString("data"), Doctor.class);
                        // Sorting and the adapter must exist before the side bar is built, because
                        // the bar uses the adapter for section positions.
                        setZidianList();
                        initsideBar(doctorslidebar, docs, doctormList, doctoradapter);
                        setNotFirstRefresh();
                    } else {
                        ViewInject.toast(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Both refresh indicators stop whether parsing succeeded, failed with
                    // JSONException, or the status was non-zero.
                    doctorswiperefreshlayout.onPullDownRefreshComplete();
                    doctorswiperefreshlayout.onPullUpRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the existing list stays on screen; only when nothing has
                // loaded yet is the no-friend view shown.
                if (docs.size() <= 0) {
                    mEmptyLayout.setErrorType(EmptyLayout.NO_FRIEND);
                } else {
                    mEmptyLayout.dismiss();
                }
                doctorswiperefreshlayout.onPullDownRefreshComplete();
                doctorswiperefreshlayout.onPullUpRefreshComplete();

            }
        }, null);
    }

    /**
     * Gives each doctor a section letter, then sorts docs and builds a new adapter over them. The
     * letter is the first character of the name's spelling, upper-cased; if it is an A–Z letter it
     * is kept, and anything else becomes "#". For example, a spelling starting with "w" gives "W",
     * and one starting with "3" gives "#".
     */
    private void setZidianList() {
        Map<String, String> letterMap = new HashMap<String, String>(30);
        for (int i = 0; i < docs.size(); i++) {

            String sortString = doctorcharacterParser.getSpelling(docs.get(i).getName()).substring(0, 1).toUpperCase();
            // 正则表达式匹配
            if (sortString.matches("[A-Z]")) {
                docs.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                docs.get(i).setSortLetters("#");
            }
            String sortL = docs.get(i).getSortLetters();
            // The map works as a set of distinct letters, so duplicates collapse.
            letterMap.put(sortL, sortL);
        }
        List<String> lettes = new ArrayList<String>(letterMap.size());
        for (String key : letterMap.keySet()) {
            lettes.add(key);
        }
        Collections.sort(lettes, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });
        Collections.sort(docs, doctorpinyinComparator);
        // A new adapter is created on every load, and the field is replaced so the filters and the
        // click handler use the current one.
        doctoradapter = new DoctorFriendAdapter(getActivity(), docs);
        doctormList.setAdapter(doctoradapter);
        setEmptyLayout(docs);
    }

    /**
     * Fills the side bar with the distinct section letters of datalist. If datalist is empty,
     * nothing changes and the bar keeps its previous letters and visibility.
     */
    private void initsideBar(SideBar sideBar, final List<Doctor> datalist, final ListView mList,
            final SectionIndexer adapter) {

        if (datalist.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            Map<String, String> letterMap = new HashMap<String, String>(30);
            for (int i = 0; i < datalist.size(); i++) {
                letterMap.put(datalist.get(i).getSortLetters(), datalist.get(i).getSortLetters());
            }

            List<String> lettes = new ArrayList<String>(letterMap.size());
            for (String key : letterMap.keySet()) {
                lettes.add(key);
            }
            Collections.sort(lettes, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    // "@" always sorts first and "#" always sorts last, while other letters sort
                    // alphabetically. For example, {"#", "C", "A"} becomes A, C, #. Keys come from
                    // a map, so two equal keys are never compared.
                    if (s.equals("@") || t1.equals("#")) { return -1; }
                    if (s.equals("#") || t1.equals("@")) { return 1; }
                    return s.compareTo(t1);
                }
            });
            // The array is sized from the map, which has the same count as lettes.
            sideBar.setLetters(lettes.toArray(new String[letterMap.size()]));
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // 该字母首次出现的位置
                    if (datalist.size() > 0) {
                        // Asks the adapter for the first row whose section matches the touched
                        // letter; -1 means no row has it, and the list is left where it is.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mList.setSelection(position);
                        }
                    }
                }
            });
        }
    }

    private void initListViewDoc() {
        // The parser must be set before any load or filter, since both call getSpelling.
        doctorcharacterParser = CharacterParser.getInstance();
        doctorpinyinComparator = new PinyinComparator();
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including the programmatic setText("") calls, which is how
                // clearing the box restores the full list.
                search_content = s.toString();
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        newdoctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ApplyForFriendActivity.class);
                startActivity(intent);
            }
        });
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty or error view shows loading and refetches.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        search_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The cancel button is only visible while the search box has focus; losing focus
                // also hides the soft keyboard.
                if (hasFocus) {
                    txt_cancel.setVisibility(View.VISIBLE);
                } else {
                    txt_cancel.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_edittext.setText("");
                // Clearing focus triggers the focus listener, which hides the cancel button and
                // the keyboard.
                search_edittext.clearFocus();
            }
        });
    }

    /**
     * A doctor matches if the name contains filterStr or its spelling starts with it; both checks
     * are case-sensitive. Doctors with a null name never match. Empty input resets to the full
     * list.
     */
    private void filterData(String filterStr) {
        List<Doctor> filterDateList = new ArrayList<Doctor>();
        if (TextUtils.isEmpty(filterStr)) {
            filterData();
        } else {
            filterDateList.clear();
            for (Doctor patient : docs) {
                String name = patient.getName();
                if (name != null && (name.indexOf(filterStr.toString()) != -1 || doctorcharacterParser.getSpelling (name).startsWith(filterStr.toString()))) {
                    filterDateList.add(patient);
                }
            }
            Collections.sort(filterDateList, doctorpinyinComparator);
            doctoradapter.updateListView(filterDateList);
            // The side bar is rebuilt from the matches, so it only offers letters that are present
            // in the results.
            initsideBar(doctorslidebar, filterDateList, doctormList, doctoradapter);
            setEmptyLayout(filterDateList);
        }

    }

    /**
     * Restores the full list in sorted order using a copy, so docs itself is not handed to the
     * adapter here. When docs is empty nothing is updated and the previous display stays.
     */
    private void filterData() {
        List<Doctor> filterDateList = new ArrayList<Doctor>();
        if (docs.size() > 0) {
            filterDateList.clear();
            for (Doctor patient : docs) {
                filterDateList.add(patient);
            }
            Collections.sort(filterDateList, doctorpinyinComparator);
            doctoradapter.updateListView(filterDateList);
            initsideBar(doctorslidebar, filterDateList, doctormList, doctoradapter);
            setEmptyLayout(filterDateList);
        }
    }

    /**
     * 如果列表没有内容 显示无数据布局，否则隐藏
     *
     * @param data 要显示的列表
     */
    private void setEmptyLayout(List data) {
        if (data.size() <= 0) {
            // NO_CONTACT is used for an empty list or empty search result, while a failed request
            // with nothing loaded uses NO_FRIEND instead.
            mEmptyLayout.setErrorType(EmptyLayout.NO_CONTACT);
        } else {
            mEmptyLayout.dismiss();
        }
    }

}
