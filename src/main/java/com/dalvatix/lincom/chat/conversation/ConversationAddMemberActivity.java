/*
 * Lets the user pick doctors to add to a conversation and returns their ids to the launching
 * activity. onCreate binds the views, configures the title bar and listeners, reads patient ids
 * from the intent, and then search("") loads the doctor list from the server. Typing filters the
 * shown rows, and tapping a row toggles it in selected_item and updates the count on the confirm
 * button. Confirm runs addMembers once. It fires an account request for each selected doctor,
 * appends the intent's ids, and finishes with RESULT_OK, the ids under RESULT_DATA and a
 * "teamName" extra.
 */
package com.dalvatix.lincom.chat.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.SearchDoctorAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.ConversationManager;
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/***
 * 选择要添加到会话的成员
 */
public class ConversationAddMemberActivity extends ConversationBaseActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.search_edittext)
	private CleanableEditText search_edittext;
	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;
	@BindView(id = R.id.result_listView)
	private ListView result_listView;
	private SearchDoctorAdapter adapter;
	/**
	 * These are the rows currently shown. Each server load replaces the list, and keyword
	 * filtering narrows it in place.
	 */
	private List<Doctor> mData = new ArrayList<>();
    /**
     * Holds the doctors chosen so far and survives reloads; rows are matched to it by id.
     */
    public List<Doctor> selected_item = new ArrayList<>();
    /**
     * Scratch buffer that search uses while filtering.
     */
    public List<Doctor> list = new ArrayList<>();
	private Context mContext;
    private ConversationManager conversationManager;
    private String rightText;
    /**
     * Set after the first confirm so that addMembers runs at most once.
     */
    boolean isClicked = false;
    public static final String RESULT_DATA = "RESULT_DATA";
    boolean isEmpty = true;
    private String teamName;
    /**
     * Ids passed under Constant.PATIENT_ID. They are hidden from the list and appended to the
     * result.
     */
    private ArrayList<String> patientIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// This has to run before any content is set, so it comes before super.onCreate and
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.lincom_search_doctor);
		// Must follow setContentView so the @BindView ids resolve against the inflated layout.
		AnnotateUtil.initBindView(this);
		mContext = this;
        initWidget();
		initData();
        // An empty keyword triggers the network load.
        search("");
	}
    public void initData() {
       conversationManager = ConversationManager.getInstance();
       patientIds = getIntent().getStringArrayListExtra(Constant.PATIENT_ID);
    }

    public void initWidget() {
        selected_item.clear();
    mEmptyLayout.dismiss();

    titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
		rightText = String.format(getString(R.string.confirm_2), 0);
    titlebar.setRightTextStr(rightText);
    titlebar.setOnRightTextClickedListener(rightTextListener);
    titlebar.setOnLeftButtonClickedListener(backOnClickListener);
    titlebar.setTitle(getTitle().toString());

        search_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Every keystroke reruns search, and clearing the text reloads from the server.
                search(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        result_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long rowId) {

                if (mData.get(position).isSelect()) {
                    mData.get(position).setSelect(false);
                    // Deselection removes by id rather than by object, because a reload replaces
                    // mData with new Doctor instances while selected_item keeps the old ones.
                    for (int i = 0; i < selected_item.size(); i++) {
                        if (mData.get(position).getId().equals(selected_item.get(i)
                                .getId())) {
                            selected_item.remove(i);
                            break;
                        }
                    }
                } else {
                    mData.get(position).setSelect(true);
                    selected_item.add(mData.get(position));
                }
                adapter.refresh(mData);
                // For example, two selected doctors format confirm_2 with 2.
                rightText = String.format(
                        getString(R.string.confirm_2),
                        selected_item.size());
                titlebar.setRightTextStr(rightText);
            }
        });

    }

    private void search(String keyword) {
        list.clear();
		rightText = String.format(getString(R.string.confirm_2), selected_item.size());
        titlebar.setRightTextStr(rightText);

        if (StringUtils.isEmpty(keyword)) {
            initDoctorList();
        } else {
            list.clear();
            for (int i = 0; i < mData.size(); i++) {
                String name = mData.get(i).getName();
                // This is a case-sensitive substring match against the rows in mData, so each
                // keystroke filters the previous result.
                if ((name != null && name.indexOf(keyword) != -1)) {
                    list.add(mData.get(i));
                }
            }
            mData.clear();
            for (int j = 0; j < list.size(); j++) {
                mData.add(list.get(j));
            }
            // The adapter exists only once a doctor list has arrived.
            if (adapter != null) {
                adapter.refresh(mData);
            }
        }
    }

   private void initDoctorList() {
	  JSONObject value = new JSONObject();
	  try {
		  // An empty keyword asks the server for the full list; keyword filtering is done locally.
		  value.put("keyword","");
	  } catch (JSONException e1) {
		  e1.printStackTrace();
	  }
	
	VolleyHttp.getInstance().postJson(Constant.SEARCH_DOCTOR, value,true, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				KJLoger.debug("log:"+obj.toString());
				try {
						// Only status 0 is handled; any other status leaves the list unchanged.
						if (obj.optInt("status") == 0) {
		                    mData = JSON.parseArray(obj.optString("data"), Doctor.class);

							//同步已选择的值
							if(selected_item.size()!=0){
								for (Doctor chosen : selected_item) {
									for (Doctor doctor : mData) {
										if (chosen.getId().equals(doctor.getId())) {
											doctor.setSelect(true);
										}
									}
								}
							}
							//筛掉已在群内的人
							for (int i = 0; i < patientIds.size(); i++) {
								for (int j = 0; j < mData.size(); j++) {
									if(patientIds.get(i).equals(""+mData.get(j).getId())){
										mData.remove(j);
									}
								}
							}
	                        // A new adapter is built for each successful load.
	                        adapter = new SearchDoctorAdapter(result_listView, mData);
							result_listView.setAdapter(adapter);
				    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KJLoger.debug("log:"+error.toString());
			}
		},

		null);
	}
    private void initIsEmpty(List<Doctor> selection) {
    	if(selection.size()==0){
    		isEmpty= true;
    	}else{
    		isEmpty= false;
    	}
    }
	View.OnClickListener rightTextListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

        	initIsEmpty(selected_item);
           // A toast is shown if nothing is selected; otherwise isClicked blocks repeated taps.
           if(isEmpty){
               ViewInject.toast("请选择新添加成员");
           }else{
	            if (!isClicked) {
	                addMembers();
	                isClicked = true;
	            }

        }
        }
    };

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private void addMembers() {
    	ArrayList<String> addMembers= new ArrayList<>();
    	// The team name is the session doctor's name plus the first selected doctor's, so A and B
    	// give "A,B".
    	teamName=SessionManager.getInstance().getDoctorInfo().getName();
    	if(selected_item.size()!=0){
    		teamName=teamName+","+selected_item.get(0).getName();	
    	}
    	for (int i = 0; i< selected_item.size(); i++) {
    		
            addMembers.add(String.valueOf(selected_item.get(i).getId()));
            // A GET request is sent for each selected doctor. A non-zero status is only logged,
            // and finishing does not wait for the response.
            VolleyHttp.getInstance().get(Constant.YUNXINAccNo + selected_item.get(i).getId(), true, new Response.Listener<String>() {

				@Override
					public void onResponse(String t) {
						KJLoger.debug( t);
						try {
							JSONObject jsonObj = new JSONObject(t);
							int status = jsonObj.optInt("status");
							if(status!=0){
								KJLoger.debug("addMembers genrate yunxinacc failed");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null, null);
    	}
    	// The result lists the selected doctor ids first, followed by the intent's ids.
    	addMembers.addAll(patientIds);
        onSelected(addMembers);
        
    }

    @Override
    protected void onConvChanged(AVIMConversation conv) {
    }

    public void onSelected(ArrayList<String> selects) {
        Intent intent = new Intent();
        intent.putExtra("teamName", teamName);
        intent.putStringArrayListExtra(RESULT_DATA, selects);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the activity closes, both on confirm and on back.
        showKeyboard(false);
        super.finish();
    }


    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // With no focused view there is no window token to target, so the keyboard is toggled
            // with SHOW_FORCED instead.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
