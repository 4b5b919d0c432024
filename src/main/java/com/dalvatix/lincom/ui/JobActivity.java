/*
 * Shows the doctor's job record from the SessionManager session and sends only the work time back
 * to the server. fillUI copies hospital, department, title and work time from the session into the
 * views. It runs from initData and again on every onResume, so choices made in the picker screens
 * reach this screen only through the session. submit parses the time view into a timestamp and
 * posts it to GET_ME_URL. Only after the server answers status 0 does it update the session's job,
 * post a MineFragmentRefreshEvent and close.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.Job;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 类描述：职称信息采集
 * Screen for the doctor's job details. Hospital, department and title are chosen in their own
 * screens; only the work time is submitted from here.
 */
public class JobActivity extends KJActivity {
    Context context;
    /**
     * Reference to the session's job, taken by fillUI; it stays null when the session has no
     * doctor info or no job.
     */
    private Job job;
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    @BindView(id = R.id.hospital)
    TextView hospital;

    @BindView(id = R.id.office)
    TextView office;

    @BindView(id = R.id.doctor_title)
    TextView title;

    @BindView(id = R.id.time)
    TextView time;

    /**
     * click = true sends taps on these rows and the confirm button to widgetClick, which switches
     * on the view id.
     */
    @BindView(id = R.id.hospital_layout, click = true)
    RelativeLayout hospital_layout;
    @BindView(id = R.id.office_layout, click = true)
    RelativeLayout office_layout;
    @BindView(id = R.id.title_layout, click = true)
    RelativeLayout title_layout;
    @BindView(id = R.id.time_layout, click = true)
    RelativeLayout time_layout;
    @BindView(id = R.id.confirm, click = true)
    Button confirm;

    /**
     * Back arrow in the title bar; it closes the screen without submitting anything.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aty.finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_job);
    }

    @Override
    public void initData() {
        super.initData();
        // fillUI runs here and again from onResume, so the views show the session's latest job
        // data whenever the screen comes to the front.
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        context = aty;
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.hospital_layout:
                // No result is read back from these three screens; whatever they change is picked
                // up when onResume calls fillUI.
                showActivity(aty, ProvinceActivity.class);
                break;
            case R.id.office_layout:
                showActivity(aty, DepartmentActivity.class);
                break;
            case R.id.title_layout:
                showActivity(aty, DoctorTitleActivity.class);
                break;
            case R.id.time_layout:
                // submit reads the work time straight from the text of this view, so what the
                // dialog leaves in it is what gets sent.
                ViewInject.create().getDateDialog(time.getText().toString(), getResources().getString(R.string.job_time), time);
                break;
            case R.id.confirm:
                submit();
                break;
        }
    }

    private void submit()
    {
        // The progress dialog stays up until one of the two callbacks below cancels it.
        final ProgressDialog dialog = ViewInject.getprogress(aty, getResources().getString(R.string.send_request), false);
        JSONObject valueMap = new JSONObject();
        JSONObject value = new JSONObject();
        try {
            // The body is nested under "job", giving {"job":{"workTime":<timestamp of the shown
            // text>}}.
            valueMap.put("workTime", Utils.getTimestamp(time.getText().toString()));
            value.put("job", valueMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                dialog.cancel();
                KJLoger.debug("log:"+obj.toString());
                try {
                    int status = obj.optInt("status");
                    // Any other status only closes the progress dialog, and the screen stays open
                    // with no message.
                    if (status == 0) {
                        if(SessionManager.getInstance().getDoctorInfo()!= null)
                        {
                            // The session stores a numeric timestamp, not the text, and fillUI
                            // formats it back with TIME_FORMAT2.
                            SessionManager.getInstance().getDoctorInfo().getJob().setWorkTime(Utils.getTimestamp(time.getText().toString()));
                            ViewInject.toast(getResources().getString(R.string.update_success));
                            // Tells the mine screen to reload, since it shows the same session
                            // data.
                            EventBus.getDefault().post(new MineFragmentRefreshEvent());
                            finish();
                        }
                        else
                        {
                            // Reached when the server accepted the change but the session has no
                            // doctor info; the screen stays open and the session is not updated.
                            ViewInject.toast(JobActivity.this.getString(R.string.loding_info));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error closes the dialog silently and keeps the screen, so
                // the user can press confirm again.
                dialog.cancel();
            }
        }, null);
    }



    @Override
    protected void onResume() {
        super.onResume();
        fillUI();
    }

    private void fillUI()
    {
        if(SessionManager.getInstance().getDoctorInfo() != null) {

            job = SessionManager.getInstance().getDoctorInfo().getJob();
            if(job != null) {
                hospital.setText(job.getHospital());
                office.setText(job.getDepartment());
                title.setText(job.getTitle());
                // A work time of 0 counts as unset; the time view then keeps its current text
                // rather than showing a formatted zero.
                if(job.getWorkTime() != 0) {
                    time.setText(Utils.timestamp2Str(job.getWorkTime(), Constant.TIME_FORMAT2));
                }
            }
        }
        else{
            // Without doctor info the views keep their current text and only this message is
            // shown.
            ViewInject.toast(this.getString(R.string.loding_info));
        }

    }
}
