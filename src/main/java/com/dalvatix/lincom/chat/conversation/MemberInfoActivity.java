/*
 * Shows a doctor's profile fetched from the server and offers to start a chat with them. The
 * doctor id comes from the "id" extra. fillUI requests the profile, then fills photo, name,
 * hospital, department and title, or leaves the empty layout in its error state. A tap on that
 * layout retries the request. The send button opens a chat with the same id and closes this
 * screen.
 */
package com.dalvatix.lincom.chat.conversation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.ChatRoomActivity;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class MemberInfoActivity extends KJActivity {

    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.hospital)
    private TextView hospital;
    @BindView(id = R.id.office)
    private TextView office;
    @BindView(id = R.id.doctor_title)
    private TextView doctor_title;
    @BindView(id = R.id.send_msg)
    private Button send_msg;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    /**
     * Falls back to 0 when the intent has no "id" extra. It is used in both the request URL and
     * the chat call.
     */
    private int id;
    /**
     * Set only after a successful fetch.
     */
    private DoctorInfo doctorInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_conv_member_info);
    }

    @Override
    public void initData() {
        super.initData();
        id = getIntent().getIntExtra("id", 0);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty layout switches it to loading and repeats the request.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                fillUI();
            }
        });
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
        send_msg.setOnClickListener(send_msgOnClickListener);
    }

    View.OnClickListener send_msgOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id is passed as a string user id, and finishing means Back skips this profile
            // once the chat is open.
            ChatRoomActivity.chatByUserId(aty, String.valueOf(id));
            finish();
        }
    };

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void fillUI() {
        // The URL is Constant.DOCTOR with the id appended, so an id of 42 requests DOCTOR + "42".
        VolleyHttp.getInstance().get(Constant.DOCTOR + id, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                KJLoger.debug(t);
                try {
                    JSONObject response = new JSONObject(t);
                    // On status 0 the empty layout is removed and the fields are filled. Any other
                    // status sets state 3 and shows the server message. A network error or a
                    // response that is not JSON also sets state 3.
                    if (response.optInt("status") == 0) {
                        mEmptyLayout.dismiss();
                        // The "data" field is parsed with fastjson into DoctorInfo, and hospital,
                        // department and title are read from its nested job object.
                        doctorInfo = JSON.parseObject(response.optString("data"), DoctorInfo.class);
                        ImageLoader.getInstance().displayImage(doctorInfo.getPhoto(), head_photo);
                        name.setText(doctorInfo.getName());
                        setData(doctorInfo.getJob().getHospital(), hospital);
                        setData(doctorInfo.getJob().getDepartment(), office);
                        setData(doctorInfo.getJob().getTitle(), doctor_title);
                    } else {
                        mEmptyLayout.setErrorType(3);
                        ViewInject.toast(MemberInfoActivity.this, response.optString("message"));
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

    /**
     * Shows "未设置" when StringUtils.isEmpty reports the value empty, and otherwise shows the value
     * as it is.
     */
    private void setData(String data, TextView tv) {
        tv.setText(StringUtils.isEmpty(data) ? "未设置" : data);
    }
}
