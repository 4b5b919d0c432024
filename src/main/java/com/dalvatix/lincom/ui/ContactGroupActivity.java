/*
 * Lets the user move one patient into a contact group and saves the choice on the server. initData
 * reads the patient id, the current groupId and doctorPatientRelationId from the extras. setData
 * then builds the row maps that GroupAdapter draws and marks the current group as selected. A row
 * tap maps the position back to a group index, redraws the selection and submits the change. On
 * success it updates CacheService, posts a PatientBlacklistSendMsgButtonVisiblityEvent and returns
 * the new group to the caller.
 */
package com.dalvatix.lincom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.GroupAdapter;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.event.PatientBlacklistSendMsgButtonVisiblityEvent;
import com.dalvatix.lincom.enumeration.GroupEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/************************************
 * 聊天记录--联系人分组 联系人分组
 */
public class ContactGroupActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.groupListView)
    ListView mListView;
    private GroupAdapter adapter;

    /**
     * One map per row, holding a "group" name and a "selected" flag; setData rebuilds this same
     * list in place, so the adapter can keep its reference.
     */
    ArrayList<HashMap<String, Object>> mData;
    /**
     * Patient id from the "id" extra. The event and the cache call use it, but the request body
     * sends only groupId and doctorPatientRelationId.
     */
    private int id;
    private int groupId;
    private int doctorPatientRelationId;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_contact_group);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id", 0);
        groupId = bundle.getInt("groupId");
        doctorPatientRelationId= bundle.getInt("doctorPatientRelationId");
        mData = new ArrayList<HashMap<String, Object>>();
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle("分组");
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表跳过了分组 2 和 3，位置 2 之后需要偏移
                groupId = position > 1 ? position + 2 : position;
                // For example, position 2 gives group 4 and position 3 gives group 5, while
                // positions 0 and 1 keep their value. setData then recomputes every row's flag for
                // the new group.
                setData();
                adapter.refresh(mData);
                // The update is asynchronous; the page hands back the new group and finishes only
                // once the server has saved it.
                submit();
            }
        });
    }

    private void fillUI() {
        setData();
        adapter = new GroupAdapter(mListView, mData);
        mListView.setAdapter(adapter);
    }

    private void setData() {
        mData.clear();
        // Indices 0 to 5 are tried, with 2 and 3 skipped, and a row is added only where
        // GroupEnum.getGroupName returns a name.
        for (int i = 0; i < 6; i++) {
            if (i == 2 || i == 3)
                continue;
            HashMap<String, Object> map = new HashMap<String, Object>();
            String group = GroupEnum.getGroupName(i);
            if (group != null) {
                map.put("group", group);
                if (i == groupId) {
                    map.put("selected", true);
                } else
                    map.put("selected", false);
                // Groups 2 and 3 have no row, so when either is stored the group 4 row is marked
                // selected instead. For example, groupId 3 leaves every row false except group 4.
                if (i == 4 && (groupId == 2 || groupId == 3))
                    map.put("selected", true);
                mData.add(map);
            }
        }
    }

    private void submit() {
        // A JSONException from put is only printed, and the request is still sent with whichever
        // fields were set.
        JSONObject params = new JSONObject();
        try {
            params.put("groupId", groupId);
            params.put("doctorPatientRelationId", doctorPatientRelationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.UPDATE_GROUP, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        KJLoger.debug("log:" + obj.toString());
                        try {
                            if (obj.optInt("status") == 0) {
                                CacheService.isBlackList(groupId, ContactGroupActivity.this.id);
                                PatientBlacklistSendMsgButtonVisiblityEvent event =
                                        new PatientBlacklistSendMsgButtonVisiblityEvent();
                                event.setPatientId(ContactGroupActivity.this.id);
                                // isBlack is true only when the new group equals the index of
                                // GroupEnum.BLACKLIST.
                                event.setIsBlack(groupId == GroupEnum.BLACKLIST.getIndex());
                                //发布事件，刷新数据
                                EventBus.getDefault().post(event);
                                Intent intent = new Intent(aty, ContactInfoActivity.class);
                                intent.putExtra("groupId", groupId);
                                // The caller gets the new group in the "groupId" extra with result
                                // code RESULT_CANCELED; the intent's ContactInfoActivity target
                                // plays no part in delivering the result.
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } else {
                                // getString throws JSONException when "message" is absent, and the
                                // catch below only prints it.
                                ViewInject.toast(obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    // On a network error the page stays open with the old group saved, and the
                    // cache and event are not updated.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                }, null);
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event finishes the page and is consumed. Repeats from a held
        // key, and all other keys, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
