/*
 * Shows a chat conversation's members and settings, and handles renaming it, leaving it and
 * removing or adding members. When a token is set, onCreate wires the widgets, reads the
 * conversation type and ownership, builds the member grid and posts the conversation as changed.
 * onConvChanged either closes the screen for an invalid conversation or rebuilds the grid. Leaving
 * and removing both end in submit, which posts the resulting member list to the server. The static
 * members list is filled by initGrid and indexed by both grid click handlers, and its last slot is
 * always a null that stands for the add cell.
 */
package com.dalvatix.lincom.chat.conversation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ConvMemberAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.ChatActivity;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.control.ConversationHelper;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.chat.service.ConversationManager;
import com.dalvatix.lincom.chat.service.event.FinishEvent;
import com.dalvatix.lincom.chat.service.event.MsgFragmentRefreshEvent;
import com.dalvatix.lincom.chat.service.event.RefreshMsgNameEvent;
import com.dalvatix.lincom.domain.UserInfo;
import com.dalvatix.lincom.ui.ContactInfoActivity;
import com.dalvatix.lincom.ui.MainActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class ConversationDetailActivity extends ConversationBaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * One entry per grid cell, in grid order: the user's own entry, then each other member found
     * in CacheService, then a trailing null. Members missing from the cache are skipped, so the
     * list can be shorter than the conversation's member list. Click positions index straight into
     * it.
     */
    private static List<UserInfo> members = new ArrayList<>();
    private ConvMemberAdapter adapter;
    /**
     * True only for a non-single conversation whose creator id equals the user's own id. It gates
     * member removal in onItemLongClick.
     */
    private boolean isOwner;
    private GridView membersGrid;
    private ConversationType conversationType;
    private EditText editText;
    private LinearLayout editNameView;
    private RelativeLayout member;
    private TitleBar titleBar;
    private String patientId;
    private RelativeLayout rl_delete;
    private Dialog delete_dialog;
    /**
     * Set on a long press and read later by deleteOnClickListener once the user confirms removal.
     */
    private UserInfo delete_user;
    private ProgressDialog dialog;

    /**
     * Runs after the user confirms the leave dialog. It quits the conversation, and on success
     * deletes the local room record and posts the member list without the user via submit(true).
     * It then sets Constant.NEED_UPDATE, asks the message list to refresh and starts MainActivity.
     */
    DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The id is read before quit so the callback can delete the matching room record.
            final String convid = conv().getConversationId();
            conv().quit(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (filterException(e)) {
                        ChatManager.getInstance().getRoomsTable().deleteRoom(convid);
                        submit(true);
                        Constant.NEED_UPDATE = true;
                        Intent intent = new Intent();
                        intent.setClass(ConversationDetailActivity.this, MainActivity.class);
                        EventBus.getDefault().post(new MsgFragmentRefreshEvent());
                        startActivity(intent);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window to keep the focused name field visible instead of resizing
        // the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.lincom_conv_member);
        // Without a token no widget, listener or grid is set up, but patientId is still read from
        // the intent.
        if (!StringUtils.isEmpty(Constant.TOKEN)) {
            initWidget();
            initData();
            initGrid();
            ConversationManager.getInstance().postConvChanged(conv(), true);
        }
        patientId = super.getIntent().getStringExtra(Constant.PATIENT_ID);
    }

    /**
     * Moves focus to the enclosing name row by making it focusable. The EditText then loses focus,
     * which fires its focus listener and may save a rename. The soft keyboard is then hidden.
     */
    private void loseFocus() {
        this.editNameView.setFocusable(true);
        this.editNameView.setFocusableInTouchMode(true);
        this.editNameView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void initWidget() {
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        membersGrid = (GridView) findViewById(R.id.membersGrid);
        editText = (EditText) findViewById(R.id.nameEdText);
        membersGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("成员");
        titleBar.setOnLeftButtonClickedListener(leftClickListener);
        editNameView = (LinearLayout) findViewById(R.id.editNameView);
        member = (RelativeLayout) findViewById(R.id.member);
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewInject.create().getExitDialog(ConversationDetailActivity.this, getString(R.string.conv_delete_confirm), deleteClickListener);
            }
        });
        // Any touch on the member area drops focus from the name field. Returning false leaves the
        // touch unconsumed, so it still reaches the views beneath, such as the grid.
        member.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loseFocus();
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A rename runs only when the trimmed text differs from the current name. For
                    // example, a name of "Team" and a field holding " Team " counts as no change.
                    if (!conv().getName().equals(
                            editText.getText().toString().trim())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                editText.getWindowToken(), 0);
                        // The old name is kept so the local name can be rolled back if the server
                        // update fails.
                        final String oldName = conv().getName();
                        conv().setName(editText.getText().toString().trim());
                        conv().updateInfoInBackground(new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e != null) {
                                    conv().setName(oldName);
                                    ViewInject.toast(ConversationDetailActivity.this, "更新名称失败");
                                } else {
                                    // On success the name is set again and the message list is
                                    // told to redraw names. On failure the old name is put back,
                                    // so the next loss of focus tries the rename again.
                                    conv().setName(editText.getText().toString().trim());
                                    EventBus.getDefault().post(new RefreshMsgNameEvent());
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    protected void onConvChanged(AVIMConversation conversation) {
        // An invalid conversation shows a toast, posts FinishEvent(1) and closes this screen.
        // Otherwise the grid is rebuilt from the current members.
        if (ConversationHelper.isValidConversation(conversation) == false) {
            ViewInject.toast(getString(R.string.con_invalid));
            EventBus.getDefault().post(new FinishEvent(1));
            ConversationDetailActivity.this.finish();
        } else {
            this.initGrid();
        }
    }


    /**
     * init client view
     */
    private void initGrid() {
        // Clearing first prevents a rebuild from stacking entries onto the previous list.
        members.clear();
        for (int i = 0; i < conv().getMembers().size(); i++) {
            // 如果是自已
            if (conv().getMembers().get(i)
                    .equals(ChatManager.getInstance().getSelfId())) {
                UserInfo userInfo = new UserInfo();
                // The user's own id must be a numeric string, because Integer.valueOf parses it.
                // Name and photo are filled only when doctor info is present in the session.
                userInfo.setId(Integer.valueOf(ChatManager.getInstance().getSelfId()));
                if (SessionManager.getInstance().getDoctorInfo() != null) {
                    userInfo.setName(SessionManager.getInstance()
                            .getDoctorInfo().getName());
                    userInfo.setPhoto(SessionManager.getInstance()
                            .getDoctorInfo().getPhoto());
                }
                members.add(userInfo);// 本人信息
            } else {
                if (CacheService.lookupUser(conv().getMembers().get(i)) != null) {// 如果已缓存
                    members.add(CacheService.lookupUser(conv().getMembers()
                            .get(i)));
                }
            }
        }
        // The trailing null is the add-member cell. Click handlers treat position members.size() -
        // 1 as that cell.
        members.add(null);
        adapter = new ConvMemberAdapter(getApplicationContext(), members);
        // Rows are the cell count divided by 4, rounded up, and capped at 4. With 3 members plus
        // the add cell, 4 cells give 1 row; 6 cells give 2 rows; 20 cells give 5 rows, capped to
        // 4.
        int rows = adapter.getCount() / 4
                + ((adapter.getCount() % 4 == 0) ? 0 : 1);
        if (rows >= 4) {
            rows = 4;
        }
        initFactor();
        // Each row is 215 units scaled by the screen factor. For example, 2 rows at factor 1.0
        // give 430 px, and 2 rows at 1.5 give 645 px.
        membersGrid.getLayoutParams().height = (int) (rows * 215 * Constant.factor);
        membersGrid.setAdapter(adapter);
    }

    private void initFactor() {
        DisplayMetrics dm=getResources().getDisplayMetrics();
        // Integer division truncates before the 0.1 multiply, so each factor has one decimal. At
        // 1280x720 both factors are 1.0. At a height of 2340, 23400/1280 = 18, giving 1.8; at a
        // width of 1080, 10800/720 = 15, giving 1.5. The smaller one, 1.5, becomes the shared
        // Constant.factor.
        double heightFactor= (dm.heightPixels*10/1280)*0.1;
        double widthFactor= (dm.widthPixels*10/720)*0.1;
        if(heightFactor<=widthFactor){
            Constant.factor=heightFactor;
        }else{
            Constant.factor=widthFactor;
        }

    }

    private void initData() {
        conversationType = ConversationHelper.typeOfConversation(conv());
        // In a single conversation the rename and leave rows are hidden and isOwner stays false.
        if (conversationType != ConversationType.Single) {
            if (conv() != null) {
                isOwner = conv().getCreator().equals(ChatManager.getInstance().getSelfId());
            }
        } else {// 如果是个人的，无法修改名字
            editNameView.setVisibility(View.GONE);
        }
        membersGrid.setOnItemClickListener(this);
        membersGrid.setOnItemLongClickListener(this);
        if (conv() != null) {
            editText.setText(conv().getName());
        }
        if (conversationType == ConversationType.Single) {
            rl_delete.setVisibility(View.GONE);
        }
    }

    View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Removal works only in a group conversation, for the owner, not on the add cell and not on
     * the user's own cell. The position test comes before delete_user.getId(), so the null add
     * cell is never dereferenced. The server is then asked whether the member is a doctor: only
     * doctors get the removal dialog, and others get a toast. Returning true consumes the long
     * press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (conversationType != ConversationType.Single) {
            delete_user = members.get(position);
            if (isOwner && position != members.size() - 1
                    && !(String.valueOf(delete_user.getId()).equals(ChatManager.getInstance().getSelfId()))) {
                JSONObject value = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(delete_user.getId());
                try {
                    value.put("ids", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VolleyHttp.getInstance().postJson(Constant.GET_USERS, value, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KJLoger.debug("log:" + response.toString());
                        try {
                            if (response.optInt("status") == 0) {
                                // Only the first entry of the returned data array is checked.
                                if (response.optJSONArray("data").getJSONObject(0).optBoolean("isDoctor")) {
                                    delete_dialog = UIHelper.create().getCommonDialogView(ctx, getString(R.string.conv_delete_member), deleteOnClickListener);
                                } else
                                    ViewInject.toast(ConversationDetailActivity.this, getString(R.string.conv_cant_delete));
                            } else {
                                ViewInject.toast(ConversationDetailActivity.this, response.optString("message"));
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
        }
        return true;
    }

    /**
     * Kicks delete_user from the conversation, then on success posts the new member list to the
     * server and refreshes the grid. The confirm dialog closes right away, without waiting for the
     * kick.
     */
    View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Kept in a field so the kick callback can cancel it.
            dialog = ViewInject.getprogress(ConversationDetailActivity.this, getString(R.string.send_request), false);
            // Member ids are passed as strings, matching the conversation's member list.
            conv().kickMembers(Arrays.asList(String.valueOf(delete_user.getId())), new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    dialog.cancel();
                    if (filterException(e)) {
                        // submit(false) posts the remaining members without closing the screen,
                        // and the change post rebuilds the grid through onConvChanged.
                        submit(false);
                        ConversationManager.getInstance().postConvChanged(conv(), true);
                    }
                }
            });
            delete_dialog.cancel();
        }
    };

    /**
     * Posts the conversation id and its member list to MULTI_CONV as {"members": [...], "convId":
     * "..."}. When isExit is true, the user's own id is removed from the list first. A success
     * with isExit closes this screen and any open chat screen. A network error closes this screen
     * whatever isExit is.
     */
    private void submit(final boolean isExit) {
        final ProgressDialog dialog = ViewInject.getprogress(ConversationDetailActivity.this, getString(R.string.send_request), false);
        List<String> members = conv().getMembers();
        if (isExit) {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).equals(ChatManager.getInstance().getSelfId())) {
                    members.remove(i);
                }
            }
        }
        JSONObject value = new JSONObject();
        try {
            value.put("members", new JSONArray(members));
            value.put("convId", conv().getConversationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.MULTI_CONV, value, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.cancel();
                KJLoger.debug("log:" + response.toString());
                try {
                    // When isExit is false, a success only dismisses the progress dialog.
                    if (response.optInt("status") == 0 && isExit) {
                        finish();
                        if (ChatActivity.getChatInstance() != null) {
                            ChatActivity.getChatInstance().finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                finish();
            }
        }, null);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent();
        // The last cell adds members: the picker gets the current member ids and returns the
        // picks to onActivityResult. A tap on the user's own cell does nothing.
        if (position == members.size() - 1) {// 如果是添加成员
            intent.setClass(getApplicationContext(),
                    ConversationAddMemberActivity.class);
            // The picker receives the current member ids under the PATIENT_ID key, and its result
            // returns to onActivityResult with request code 0.
            intent.putStringArrayListExtra(Constant.PATIENT_ID, new ArrayList<>(conv().getMembers()));
            startActivityForResult(intent, 0);
        } else if (!String.valueOf(members.get(position).getId()).equals(ChatManager.getInstance().getSelfId())) {
            openMemberProfile(members.get(position).getId());
        }
    }

    /**
     * Passes the id as the "id" extra and asks the server whether that user is a doctor. Doctors
     * open in MemberInfoActivity and others in ContactInfoActivity. A non-zero status shows the
     * server message, and a network error shows nothing.
     */
    private void openMemberProfile(final int id) {
        final Intent intent = new Intent();
        intent.putExtra("id", id);
        JSONObject value = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(id);
        try {
            value.put("ids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_USERS, value, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KJLoger.debug("log:" + response.toString());
                try {
                    if (response.optInt("status") == 0) {
                        if (response.optJSONArray("data").getJSONObject(0).optBoolean("isDoctor")) {
                            intent.setClass(getApplicationContext(),
                                    MemberInfoActivity.class);
                        } else {
                            intent.setClass(getApplicationContext(),
                                    ContactInfoActivity.class);
                        }
                        startActivity(intent);

                    } else {
                        ViewInject.toast(ConversationDetailActivity.this, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick adds members: the picked ids and the "teamName" extra go to
        // ConversationManager. A cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            ConversationManager.getInstance().addMembers(this, conv(),
                    data.getStringArrayListExtra(ConversationAddMemberActivity.RESULT_DATA), data.getStringExtra("teamName"));
        }
    }

    @Override
    protected void onResume() {
        // Clears focus from the name field when the screen returns, so the keyboard does not
        // reopen and a pending rename is saved. Without a token the widgets were never set up.
        if (editNameView != null) {
            this.loseFocus();
        }
        super.onResume();
    }
}
