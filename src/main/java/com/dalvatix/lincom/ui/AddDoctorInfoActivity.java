/*
 * Shows one doctor's details and lets the user send a request to add that doctor. The doctor id
 * comes from the launching intent's "id" extra. fillUI fetches the profile from the server and
 * fills the views. The add button posts the same id, announces a successful request through
 * EventBus and closes the screen.
 */
package com.dalvatix.lincom.ui;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.service.event.ApplyForDoctorEvent;
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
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
import org.kymjs.kjframe.widget.RoundImageView;

public class AddDoctorInfoActivity extends KJActivity{
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.hospital)
    private TextView hospital;
    @BindView(id = R.id.doctitle)
    private TextView title;
    @BindView(id = R.id.depart)
    private TextView depart;
    @BindView(id = R.id.add_to_address)
    private TextView add_to_address;
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;

    private Doctor doc;
    /**
     * The doctor id from the intent, or 0 when the extra is absent; it is appended to the profile
     * URL and sent as the apply request's id.
     */
    private long id;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_doctor_item_info);
    }

    @Override
    public void initData() {
        super.initData();
        id = getIntent().getLongExtra("id", 0);
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getString(R.string.contact_info_title));
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
        add_to_address.setText(getString(R.string.add_to_address));
        add_to_address.setOnClickListener(add_doctorListener);
    }

    private void fillUI() {
        // The id is appended straight to the FRIEND_DOCTOR path, so that constant must end where
        // an id can follow.
        VolleyHttp.getInstance().get(Constant.FRIEND_DOCTOR + id, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                KJLoger.debug(t);
                try {
                    JSONObject obj = new JSONObject(t);
                    // On status 0 the data object is parsed into a Doctor and the image loader
                    // fetches the photo asynchronously; any other status only shows the server
                    // message.
                    if (obj.optInt("status") == 0) {
                        doc = JSON.parseObject(obj.optString("data"), Doctor.class);
                        ImageLoader.getInstance().displayImage(doc.getPhoto(), head_photo);
                        name.setText(doc.getName());
                        // Job details are optional; without them the hospital, title and
                        // department views keep the text they already had.
                        if (doc.getJob() != null) {
                            hospital.setText(doc.getJob().getHospital());
                            title.setText(doc.getJob().getTitle());
                            depart.setText(doc.getJob().getDepartment());
                        }
                    } else {
                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to the shared handler held by VolleyHttp rather than being
                // handled here.
                VolleyHttp.getInstance().networkErr.onErrorResponse(error);
            }
        }, null);
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener add_doctorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<>();
            // The id is sent as a decimal string in the form parameters.
            params.put("id", String.valueOf(id));
            VolleyHttp.getInstance().post(Constant.APPLYFRIEND_DOCTOR, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String t) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        if (obj.optInt("status") == 0) {
                            ViewInject.toast(getString(R.string.apply_success));
                            // Subscribers elsewhere learn of a successful request through this
                            // event; a non-zero status is dropped without a message.
                            EventBus.getDefault().post(new ApplyForDoctorEvent());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ViewInject.toast(error.getMessage());
                }
            }, params);
            // The screen closes as soon as the request is queued, without waiting for the
            // response, and the callbacks still run afterwards.
            finish();
        }
    };
}
