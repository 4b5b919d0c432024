/*
 * Shows one contact doctor's profile, fetched by the id passed in the launching intent, and lets
 * the user edit a personal note for that doctor. fillUI loads the profile into the views and
 * drives the empty layout, and tapping that layout retries the load. The note is saved by a POST
 * each time the note field loses focus. The back button, the send-message click and taps on the
 * background all clear focus first, which triggers that save before leaving or opening a chat. The
 * id field is shared by the load, the note update and the session start.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.MaterialRippleLayout;
import com.dalvatix.lincom.view.TitleBar;
import com.netease.nim.demo.session.SessionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class DoctorInfActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.et_aliasName)
    private EditText aliasName;
    @BindView(id = R.id.contact_info_all)
    private RelativeLayout layout;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.hostpital)
    private TextView hospital;
    @BindView(id = R.id.doctitle)
    private TextView title;
    @BindView(id = R.id.depart)
    private TextView depart;
    @BindView(click = true, id = R.id.send_msg)
    private TextView send_msg;
    @BindView(id = R.id.mr_send_msg)
    private MaterialRippleLayout mr_send_msg;

    /**
     * Doctor id from the intent extra "id". It is 0 when the extra is absent and is used as is in
     * the profile URL, the note update and the P2P session.
     */
    private long id;
    /**
     * Last profile parsed by fillUI; it stays null until a load succeeds.
     */
    private Doctor doc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doctor_inf);
    }

    @Override
    public void initData() {
        super.initData();
        id = getIntent().getLongExtra("id", 0);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the empty layout into its NETWORK_LOADING state before the new fetch.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                fillUI(); //重新获取数据
            }
        });
        //点击空白区域时，隐藏软键盘
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Making the background focusable and giving it focus moves focus off the note
                // field, which fires that field's focus listener and saves the note.
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager)DoctorInfActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(aliasName.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so other handling of the event
                // still runs.
                return false;
            }
        });
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getString(R.string.contact_info_title));
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);

        aliasName.setOnFocusChangeListener(new EditText.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs on every focus loss, even when the note text is unchanged; an empty text is
                // also sent as the new note.
                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager)DoctorInfActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(aliasName.getWindowToken(), 0);
                    String newAliasName = aliasName.getText().toString();
                    Map<String,String> params = new HashMap<>();
                    // The id goes as its decimal text, e.g. 42 becomes "42".
                    params.put("id",""+id);
                    params.put("newNote",newAliasName);
                    VolleyHttp.getInstance().post(Constant.DOCTOR + "updateFrindNote", true, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            KJLoger.debug(response);
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                // Only a non-zero status is reported; optString yields an empty
                                // string when "message" is missing. Parse failures are only
                                // printed.
                                if (obj.optInt("status") != 0) {
                                    ViewInject.toast(obj.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network failure only the hint is reset; the typed text stays in
                            // the field.
                            aliasName.setHint(R.string.remark);
                        }
                    }, params);
                }
            }
        });
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing focus first fires the note save before the screen closes.
            aliasName.clearFocus();
            DoctorInfActivity.this.finish();
        }
    };

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.send_msg:
                // Triggers the note save, then opens a P2P session keyed by the doctor id as a
                // string.
                aliasName.clearFocus();
                SessionHelper.startP2PSession(aty, ""+id);
                break;
            default:
                break;
        }
    }

    private void fillUI() {
        VolleyHttp.getInstance().get(Constant.FRIEND_DOCTOR + id, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // Status 0 is success: the empty layout is hidden and the "data" object is
                    // parsed into a Doctor.
                    if (obj.optInt("status") == 0) {
                        mEmptyLayout.dismiss();

                        doc = JSON.parseObject(obj.optString("data"), Doctor.class);
                        ImageLoader.getInstance().displayImage(doc.getPhoto(), head_photo);
                        name.setText(doc.getName());
                        // A blank note leaves the field text untouched and sets the remark hint
                        // instead.
                        if(!StringUtils.isEmpty(doc.getNote())){
                            aliasName.setText(doc.getNote());
                        }else{
                            aliasName.setHint(R.string.remark);
                        }
                        // Job details are optional; without them the hospital, title and
                        // department views keep their previous text.
                        if(doc.getJob() != null){
                            hospital.setText(doc.getJob().getHospital());
                            title.setText(doc.getJob().getTitle());
                            depart.setText(doc.getJob().getDepartment());
                        }
                    }else{
                        mEmptyLayout.setErrorType(3);
                        // getString throws when "message" is absent, and the catch below then sets
                        // the same error state.
                        ViewInject.toast(obj.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mEmptyLayout.setErrorType(3);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mEmptyLayout.setErrorType(3);
            }
        }, null);
    }
}
