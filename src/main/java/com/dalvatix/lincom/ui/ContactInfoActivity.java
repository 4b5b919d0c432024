/*
 * Shows one patient's profile, fetched from the server by the id passed in the intent, and lets
 * the doctor edit an alias and move the patient to another group. initData reads the id, sets the
 * retry and keyboard-hiding handlers, then calls fillUI; its GET response fills the views, records
 * the group and relation ids, and wires the alias field so that losing focus posts the new alias.
 * Tapping the group row opens ContactGroupActivity with request code 0, and onActivityResult
 * applies the returned group, switching between the send button and the blacklist hint. EventBus
 * events for the same patient toggle the masked send button; they are received between
 * registration in onCreate and unregistration in onDestroy.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.control.ConversationHelper;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.event.PatientBlacklistSendMsgButtonVisiblityEvent;
import com.dalvatix.lincom.enumeration.GroupEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.Utils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.MaterialRippleLayout;
import com.dalvatix.lincom.view.TitleBar;
import com.netease.nim.demo.session.SessionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class ContactInfoActivity extends KJActivity {

    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;

    @BindView(id = R.id.contact_info_all)
    private RelativeLayout layout;

    @BindView(id = R.id.name)
    private TextView name;

    @BindView(id = R.id.contact)
    private TextView contact;

    @BindView(id = R.id.age)
    private TextView age;

    @BindView(id = R.id.sex)
    private TextView sex;

    @BindView(id = R.id.area)
    private TextView area;

    @BindView(click = true, id = R.id.rl_group)
    private RelativeLayout rl_group;

    @BindView(id = R.id.group)
    private TextView group;

    @BindView(click = true, id = R.id.send_msg)
    private TextView send_msg;

    @BindView(click = true, id = R.id.mr_group)
    private MaterialRippleLayout mr_group;
    //黑名单模式提示控件
    @BindView(id = R.id.blacklist_hint)
    private TextView blacklist_hint;
    //蒙层按钮
    @BindView(id = R.id.mr_send_msg)
    private MaterialRippleLayout mr_send_msg;
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.et_aliasName)
    private EditText aliasName;
    /**
     * Patient id from the "id" extra, 0 when absent; used in the profile URL, the alias update,
     * the chat session and event matching.
     */
    private int id;
    private int doctorPatientRelationId;
    /**
     * Current group index, compared against the group returned by ContactGroupActivity to detect a
     * change.
     */
    private int groupId;
    private int newGroupId;
    /**
     * Set true once a different group comes back and never reset; the back button sends it back
     * inverted.
     */
    private boolean groupChanged;

    private String patientName;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_contact_info);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra reads as 0, which is still appended to the request URL.
        id = getIntent().getIntExtra("id", 0);

        // Tapping the empty or error layout shows loading and fetches the profile again.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                fillUI();
            }
        });

        // Touching the blank area takes focus from the alias field and closes the keyboard;
        // because the alias is saved on focus loss, this also triggers that save. Returning false
        // leaves the touch to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //强制隐藏软键盘
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(aliasName.getWindowToken(), 0);
                return false;
            }
        });

        // The first load runs after the retry handler exists, so a failed load can be tapped to
        // retry.
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);

        for (Map.Entry<String, AVIMConversation> entry : CacheService.cachedConvs.entrySet()) {
            ConversationHelper.otherIdOfConversation(entry.getValue());
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Opens the chat with the patient's id as a string and closes this screen, so a group
            // change made here is not reported back.
            case R.id.send_msg:
                //进入与该患者聊天页面
                SessionHelper.startP2PSession(aty, id+"");
                finish();
                break;
            // Passes the patient id, current group and relation id; request code 0 is the case
            // handled in onActivityResult.
            case R.id.rl_group:
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", id);
                mBundle.putInt("groupId", groupId);
                mBundle.putInt("doctorPatientRelationId", doctorPatientRelationId);
                showActivityForResult(aty, ContactGroupActivity.class, 0, mBundle);
                break;
            default:
                break;
        }
    }

    /**
     * The back button always returns RESULT_CANCELED, so only the "result" extra tells the caller
     * anything: true when the group is unchanged, false after a change.
     */
    View.OnClickListener leftOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("result", !groupChanged);

            setResult(RESULT_CANCELED, intent);
            finish();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // A missing extra reads as 0, which counts as a change whenever the current
                    // group is non-zero.
                    newGroupId = data.getIntExtra("groupId", 0);
                    // Returning the same group, for example 2 to 2, leaves groupChanged and the
                    // views untouched.
                    if (groupId != newGroupId) {
                        groupChanged = true;
                        group.setText(GroupEnum.getGroupName(newGroupId));
                        this.groupId = newGroupId;
                        if (newGroupId == GroupEnum.BLACKLIST.getIndex()) {
                            //黑名单时 无发消息按钮
                            send_msg.setVisibility(View.GONE);
                            //显示提示文字
                            blacklist_hint.setVisibility(View.VISIBLE);
                        } else {
                            send_msg.setVisibility(View.VISIBLE);
                            blacklist_hint.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The base class still sees every result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fillUI() {
        // Requests Constant.DOCTOR followed by the id, so id 15 fetches DOCTOR + "15"; the
        // response is parsed on the listener below.
        VolleyHttp.getInstance().get(Constant.DOCTOR + id, true,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String t) {
                        KJLoger.debug(t);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(t);
                            // optInt gives 0 for a missing status, so a response without one is
                            // handled as success.
                            if (obj.optInt("status") == 0) {
                                mEmptyLayout.dismiss();
                                JSONObject obj2 = obj.optJSONObject("data");

                                ImageLoader.getInstance().displayImage(obj2.optString("photo"), head_photo);

                                patientName = obj2.optString("name");
                                name.setText(patientName);
                                contact.setText(obj2.optString("phone"));
                                // A missing birthdayTs reads as 0 and is passed to Utils.getAge
                                // unchanged.
                                age.setText(Utils.getAge(obj2.optLong("birthdayTs")));
                                sex.setText(obj2.optString("gender"));
                                String pro = obj2.optString("weixinProvince");
                                String city = obj2.optString("weixinCity");

                                // Empty values and the literal text "null" both become empty, so
                                // the area joins only what is present: province "Guangdong" with
                                // city "null" shows just "Guangdong".
                                if (StringUtils.isEmpty(pro) || pro.equals("null")) {
                                    pro = "";
                                }
                                if (StringUtils.isEmpty(city) || city.equals("null")) {
                                    city = "";
                                }
                                area.setText(pro + city);
                                // This only hides the send button; for any other group the
                                // layout's default visibility is kept.
                                if (obj2.optInt("groupId") == GroupEnum.BLACKLIST.getIndex()) {
                                    //黑名单时 无发消息按钮
                                    send_msg.setVisibility(View.GONE);
                                    //显示提示文字
                                    blacklist_hint.setVisibility(View.VISIBLE);
                                }

                                // isNull is true for a missing key or JSON null; then the group
                                // row is hidden, so the group cannot be changed without a relation
                                // id. A non-numeric groupId makes getInt throw, which the catch
                                // below turns into the error state.
                                if (!obj2.isNull("groupId")) {
                                    if (!String.valueOf(obj2.getInt("groupId")).equals("null")) {
                                        group.setText(GroupEnum.getGroupName(obj2.getInt("groupId")));
                                        groupId = obj2.getInt("groupId");
                                        // The relation id is only read when groupId is present.
                                        // Otherwise it stays 0 and the group row is hidden, as it is
                                        // for a null groupId; a missing relation id reads as 0.
                                        doctorPatientRelationId = obj2.optInt("doctorPatientRelationId");
                                    }
                                } else {
                                    mr_group.setVisibility(View.GONE);
                                }
                                // Each successful load installs a new listener that replaces the
                                // previous one.
                                aliasName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        if (!b) {
                                            //失去焦点
                                            String newAliasName = aliasName.getText().toString();
                                            // The alias is sent exactly as typed, so clearing the
                                            // field posts an empty string.
                                            Map<String, String> params = new HashMap<>();
                                            params.put("id", id + "");
                                            params.put("aliasName", newAliasName);

                                            VolleyHttp.getInstance().post(Constant.DOCTOR + "updateAliasName", true,
                                                    new Response.Listener<String>() {

                                                        // The field keeps the typed text; a refusal or a
                                                        // network error is shown.
                                                        @Override
                                                        public void onResponse(String s) {
                                                            try {
                                                                JSONObject res = new JSONObject(s);
                                                                if (res.optInt("status") != 0) {
                                                                    ViewInject.toast(res.optString("message"));
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    },

                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            VolleyHttp.getInstance().networkErr.onErrorResponse(volleyError);
                                                        }
                                                    },
                                                    params);
                                        }
                                    }
                                });
                                //判断是否有别名字段，没有就显示提示文字
                                if (obj2.optString("aliasName").equals(null) || obj2.optString("aliasName").equals("null")) {
                                    // A literal "null" alias shows the remark hint; any other
                                    // value is put in the field, and an empty one still leaves the
                                    // hint visible.
                                    aliasName.setHint(R.string.remark);
                                } else {
                                    aliasName.setText(obj2.optString("aliasName"));
                                }

                            } else {
                                // A non-zero status shows error state 3 and the server message; if
                                // "message" is missing, getString throws and the catch shows the
                                // same error state.
                                mEmptyLayout.setErrorType(3);
                                ViewInject.toast(obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the error state.
                            e.printStackTrace();
                            mEmptyLayout.setErrorType(3);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures show the same tappable error state as a refused
                        // request.
                        mEmptyLayout.setErrorType(3);
                    }
                }, null);
    }


    /**
     * Events for other patients are ignored. The mask around the send button is made INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    public void onEvent(PatientBlacklistSendMsgButtonVisiblityEvent event) {
        //根据事件提供的黑名单的patientId拿出当前界面的patientId进行匹配
        //如果匹配成功 就根据事件的黑名单状态显示/隐藏发消息按钮
        if (id == event.getPatientId()) {
            if (event.isBlack()) {
                mr_send_msg.setVisibility(View.INVISIBLE);
            } else {
                mr_send_msg.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers aty in onCreate and unregisters it in onDestroy, so events arrive only while
        // this activity exists.
        EventBus.getDefault().register(aty);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(aty);
    }
}
