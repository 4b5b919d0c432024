/*
 * Draws the signed-in doctor's profile, always read from SessionManager, and sends taps on its
 * rows to other screens. refresh fetches the profile from the server, stores it in SessionManager
 * and redraws; setInfo only reads what SessionManager holds, so it also runs on view creation and
 * on MineFragmentRefreshEvent. The fragment stays on the EventBus from onCreate to onDestroy,
 * which outlives its views, so setInfo must cope with views that are not bound yet or any more. A
 * tap while no profile is loaded starts a reload instead of opening a screen.
 */
package com.dalvatix.lincom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.enumeration.CertifyStatusEnum;
import com.dalvatix.lincom.ui.AddYourselfActivity;
import com.dalvatix.lincom.ui.JobActivity;
import com.dalvatix.lincom.ui.LicenseActivity;
import com.dalvatix.lincom.ui.LicenseSucceedActivity;
import com.dalvatix.lincom.ui.ServiceSupportActivity;
import com.dalvatix.lincom.ui.SettingActivity;
import com.dalvatix.lincom.ui.ShowQRCodeTwoActivity;
import com.dalvatix.lincom.ui.UserInfoActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * The "mine" tab: the doctor's photo, name, hospital and certification, and the entries to the
 * profile, job, certification, services, card, QR code and settings screens.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the profile screen; onActivityResult reloads the profile when it comes
     * back.
     */
    private static final int REQUEST_USER_INFO = 1;

    /**
     * Fields marked click = true get this fragment as their click listener when AnnotateUtil binds
     * them, so their taps reach onClick.
     */
    @BindView(id = R.id.mine_header, click = true)
    private RelativeLayout mine_header;
    @BindView(id = R.id.mine_photo)
    private RoundImageView mine_photo;
    @BindView(id = R.id.mine_name)
    private TextView mine_name;
    @BindView(id = R.id.mine_hospital)
    private TextView mine_hospital;
    @BindView(id = R.id.mine_certify)
    private TextView mine_certify;
    @BindView(id = R.id.mine_job, click = true)
    private TextView mine_job;
    @BindView(id = R.id.mine_license, click = true)
    private TextView mine_license;
    @BindView(id = R.id.mine_service, click = true)
    private TextView mine_service;
    @BindView(id = R.id.mine_card, click = true)
    private TextView mine_card;
    @BindView(id = R.id.mine_qrcode, click = true)
    private TextView mine_qrcode;
    @BindView(id = R.id.mine_setting, click = true)
    private TextView mine_setting;

    /**
     * Registering here rather than in onCreateView keeps events flowing while no view exists;
     * setInfo then returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters only when the fragment itself is destroyed, matching the registration in
        // onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lincom_mine, container, false);
        // Binding runs before setInfo because setInfo writes to the bound fields; the first draw
        // uses the cached profile and makes no request.
        AnnotateUtil.initBindView(this, view);
        setInfo();
        return view;
    }

    /**
     * Posted after the profile in SessionManager has changed.
     */
    public void onEvent(MineFragmentRefreshEvent event) {
        setInfo();
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Reloads the profile into SessionManager and redraws.
     */
    @Override
    public void refresh() {
        // The second argument is passed to VolleyHttp along with the URL; the listener runs once
        // the response arrives.
        VolleyHttp.getInstance().get(Constant.GET_ME_URL, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Status 0 is success: the parsed data replaces the cached profile before the
                    // redraw, so later clicks and other screens see the new one.
                    if (obj.optInt("status") == 0) {
                        SessionManager.getInstance().setDoctorInfo(
                                JSON.parseObject(obj.getString("data"), DoctorInfo.class));
                        setInfo();
                    } else {
                        // Any other status shows the server's message and keeps the old profile.
                        ViewInject.toast(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed body is printed and the old profile stays.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the screen keeps showing the cached profile.
                KJLoger.debug("log:" + error.toString());
            }
        }, null);
    }

    private void setInfo() {
        DoctorInfo info = SessionManager.getInstance().getDoctorInfo();
        // Nothing to draw until both the profile and the views are there.
        if (info == null || mine_name == null) {
            return;
        }
        // A null or empty photo URL falls back to the bundled default head image.
        if (!TextUtils.isEmpty(info.getPhoto())) {
            ImageLoader.getInstance().displayImage(info.getPhoto(), mine_photo);
        } else {
            mine_photo.setImageResource(R.drawable.doctor_head);
        }
        mine_name.setText(info.getName());
        mine_hospital.setText(info.getJob().getHospital());
        // The stored certify status is a number that CertifyStatusEnum turns into display text.
        mine_certify.setText(CertifyStatusEnum.getCertify(info.getCertifyStatus()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile screen's request is handled, and its result code is not checked, so
        // even leaving it with back triggers a reload.
        if (requestCode == REQUEST_USER_INFO) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        DoctorInfo info = SessionManager.getInstance().getDoctorInfo();
        // Every screen below reads the profile from SessionManager.
        if (info == null) {
            ViewInject.toast(getString(R.string.loding_info));
            refresh();
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.mine_header:
                // Returns early because this screen is started for a result, unlike the shared
                // startActivity below.
                startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), REQUEST_USER_INFO);
                return;
            case R.id.mine_job:
                intent = new Intent(getActivity(), JobActivity.class);
                break;
            case R.id.mine_license:
                // A certified doctor gets the success screen; any other status opens the license
                // screen and passes the current status as the certifyStatus extra.
                if (info.getCertifyStatus() == CertifyStatusEnum.SUCCEED.getIndex()) {
                    intent = new Intent(getActivity(), LicenseSucceedActivity.class);
                } else {
                    intent = new Intent(getActivity(), LicenseActivity.class);
                    intent.putExtra("certifyStatus", info.getCertifyStatus());
                }
                break;
            case R.id.mine_service:
                intent = new Intent(getActivity(), ServiceSupportActivity.class);
                break;
            case R.id.mine_card:
                intent = new Intent(getActivity(), ShowQRCodeTwoActivity.class);
                // The card screen takes its title from the name extra.
                intent.putExtra("name", "我的名片");
                break;
            case R.id.mine_qrcode:
                intent = new Intent(getActivity(), AddYourselfActivity.class);
                break;
            // mine_setting has no case of its own and lands here, as would any other view routed
            // to onClick.
            default:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
        }
        startActivity(intent);
    }
}
