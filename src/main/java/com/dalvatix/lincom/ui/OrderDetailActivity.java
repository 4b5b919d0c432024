/*
 * Shows one order, chosen by the "id" intent extra, and lets the order's treating doctor accept or
 * refuse it. initData builds the order URL and calls fillUI. fillUI first draws any cached
 * response for that URL and then always calls refresh, which downloads the order again. Both paths
 * parse the response's "data" field into doctorDeals, and display() copies it into the views and
 * picks the panels to show from the numeric status. Accept and refuse post to the order URL plus a
 * status index, and a successful reply animates the buttons, shows the status panel and sets
 * Constant.NEED_UPDATE.
 */
package com.dalvatix.lincom.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.domain.DoctorDealDetail;
import com.dalvatix.lincom.enumeration.OrderStatusEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.Utils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.MaterialRippleLayout;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class OrderDetailActivity extends KJActivity {

    /**
     * Numeric status of the loaded order, written by display() and compared there against
     * OrderStatusEnum indices; the local status variables in the response handlers shadow it.
     */
    private int status;

    /**
     * Used only in fillUI, to read the string cache for URL.
     */
    private KJHttp kjHttp;

    /**
     * Raw cached response text for URL; only its "data" field is parsed.
     */
    private String cache;

    /**
     * Stays null until a response or cache entry is parsed successfully, so the click handlers and
     * the failure paths in refresh() test it to decide whether any order is on screen.
     */
    private DoctorDealDetail doctorDeals;

    /**
     * widgetClick reloads this as R.anim.down on every click, and accept()/refuse() start it on
     * both button layouts. They then replace it with R.anim.scale for the status panel, so the
     * next click must load it again.
     */
    private Animation animation;

    /**
     * The title
     */
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;

    /**
     * Filled with the patient's photo by ImageLoader in display().
     */
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;

    /**
     * The img
     */
    @BindView(id = R.id.treatOrRefuseImg)
    private ImageView treatOrRefuseImg;

    /**
     * The real name
     */
    @BindView(id = R.id.real_name)
    private TextView real_name;

    /**
     * The problem desc
     */
    @BindView(id = R.id.problem_desc)
    private TextView problem_desc;

    /**
     * The order type
     */
    @BindView(id = R.id.order_type)
    private TextView order_type;

    /**
     * The bespeak time
     */
    @BindView(id = R.id.bespeak_time)
    private TextView bespeak_time;

    /**
     * The contact
     */
    @BindView(id = R.id.contact)
    private TextView contact;

    /**
     * The place
     */
    @BindView(id = R.id.place)
    private TextView place;

    /**
     * The order time
     */
    @BindView(id = R.id.order_time)
    private TextView order_time;

    /**
     * The amount
     */
    @BindView(id = R.id.amount)
    private TextView amount;

    /**
     * The treat doctor
     */
    @BindView(id = R.id.treat_doctor)
    private TextView treat_doctor;

    /**
     * The treat or refuse
     */
    @BindView(id = R.id.treatOrRefuse)
    private TextView treatOrRefuse;

    /**
     * The order status
     */
    @BindView(id = R.id.order_status)
    private TextView order_status;
    /**
     * The doctor_ratingBar
     */
    @BindView(id = R.id.doctor_ratingBar)
    private RatingBar doctor_ratingBar;

    /**
     * The environment ratingbar
     */
    @BindView(id = R.id.environment_ratingBar)
    private RatingBar environment_ratingBar;

    /**
     * The lincom_ratingBar
     */
    @BindView(id = R.id.lincom_ratingBar)
    private RatingBar lincom_ratingBar;

    /**
     * The patient evaluate
     */
    @BindView(id = R.id.patient_evaluate)
    private TextView patient_evaluate;

    /**
     * The rl_evaluate
     */
    @BindView(id = R.id.rl_evaluate)
    private RelativeLayout rl_evaluate;

    /**
     * The rl user
     */
    @BindView(click = true, id = R.id.rl_user)
    private RelativeLayout rl_user;

    /**
     * The mr_refuse
     */
    @BindView(id = R.id.mr_refuse)
    private MaterialRippleLayout mr_refuse;

    /**
     * The mr_accept
     */
    @BindView(id = R.id.mr_accept)
    private MaterialRippleLayout mr_accept;

    /**
     * The accept_order
     */
    @BindView(click = true, id = R.id.accept_order)
    private Button accept_order;

    /**
     * The refuse_order
     */
    @BindView(click = true, id = R.id.refuse_order)
    private Button refuse_order;

    /**
     * The mEmptyLayout
     */
    @BindView(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * The rl status.
     */
    @BindView(id = R.id.rl_status)
    private RelativeLayout rl_status;

    /**
     * The rl refuse reason.
     */
    @BindView(id = R.id.rl_refuse_reason)
    private RelativeLayout rl_refuse_reason;

    /**
     * The refuse.
     */
    @BindView(id = R.id.refuse)
    private TextView refuse;

    /**
     * The private doctor.
     */
    @BindView(id = R.id.private_doctor)
    private TextView private_doctor;

    /**
     * Starts as the base deal URL; initData appends "/" + id once, and accept/refuse append a
     * further "/" + status index. For example, id 42 gives base + "/42", and accepting posts to
     * base + "/42/" + the ACCEPT index.
     */
    private String URL = Constant.GET_DEAL_URL;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_order_detail);
    }

    @Override
    public void initData() {
        super.initData();
        // Must be set before fillUI, which reads the cache through it.
        kjHttp = KJHttp.getInstance();

        // A missing extra gives 0, so the URL then ends in "/0".
        long id = getIntent().getLongExtra("id", 0);

        // Built before fillUI runs, because the cache lookup, refresh, accept and refuse all use
        // the full URL.
        URL = URL + "/" + id;

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loading is set before the retry; refresh then either dismisses the layout or sets
                // type 3.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        // Fills the screen from the cache first, then starts the network load.
        fillUI();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
    }

    /**
     * The left on click listener.
     */
    View.OnClickListener leftOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Reset here because a successful accept or refuse leaves the field holding the scale
        // animation.
        animation = AnimationUtils.loadAnimation(aty, R.anim.down);
        // userId stays 0 when the session has no doctor info. The toast shows, but the switch
        // still runs, so the treating-doctor checks below then compare against 0.
        int userId = 0;
        if (SessionManager.getInstance().getDoctorInfo() != null) {
            userId = SessionManager.getInstance().getDoctorInfo().getId();
        } else {
            ViewInject.toast(getString(R.string.loding_info));
        }
        switch (v.getId()) {
        case R.id.rl_user:
            // Taps made before any order data is loaded do nothing.
            if (doctorDeals != null) {
                Intent intent = new Intent(aty, ContactInfoActivity.class);
                // ContactInfoActivity receives the patient's id under the same "id" key this
                // screen reads.
                intent.putExtra("id", doctorDeals.getPatient().getId());
                startActivity(intent);
            }
            break;
        case R.id.accept_order:
            if (doctorDeals != null) {
                // Only the order's treating doctor may accept; an order with no treating doctor
                // detail gets the same toast. Taps made before any order data is loaded do nothing.
                if (doctorDeals.getDoctorDetail() != null && doctorDeals.getDoctorDetail().getId() == userId) {
                    accept();
                } else {
                    ViewInject.toast(getString(R.string.not_treat_doctor));
                }
            }

            break;
        case R.id.refuse_order:
            if (doctorDeals != null) {
                if (doctorDeals.getDoctorDetail() != null && doctorDeals.getDoctorDetail().getId() == userId) {
                    // Kept in the field so that confirmListener can read the reason box and
                    // refuse() can cancel the dialog once the reply arrives.
                    dialog = UIHelper.create().getInputDialogView(this, confirmListener);
                } else {
                    ViewInject.toast(getString(R.string.not_treat_doctor));
                }
            }

            break;
        default:
            break;
        }
    }

    private void fillUI() {
        // Cached text is drawn before the network reply, so the screen is not empty while refresh
        // runs. If parsing it throws, the empty layout stays up and refresh decides what to show.
        cache = kjHttp.getStringCache(URL);
        if (!StringUtils.isEmpty(cache)) {
            try {
                // The response is a JSON object whose "data" member holds the order; fastjson maps
                // that text onto DoctorDealDetail.
                doctorDeals = JSON.parseObject(new JSONObject(cache).getString("data"),
                        DoctorDealDetail.class);
                display();
                mEmptyLayout.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a cache entry existed, so any cached view is always followed by a
        // fresh load.
        refresh();
    }

    private void refresh() {
        // GET on the order URL. Status 0 replaces doctorDeals and redraws the screen. Any other
        // status shows the server's "message" and keeps the current data if there is any. A
        // network error follows the same keep-or-error rule as a non-zero status.
        VolleyHttp.getInstance().get(URL, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt returns 0 when "status" is absent, so such a reply is handled as
                    // success.
                    int status = obj.optInt("status");
                    if (status == 0) {
                        doctorDeals = JSON.parseObject(obj.getString("data"), DoctorDealDetail.class);
                        display();
                        mEmptyLayout.dismiss();
                    } else {
                        // If "message" is absent, getString throws and the catch below skips the
                        // layout update that follows.
                        ViewInject.toast(obj.getString("message"));

                        if (doctorDeals != null) {
                            mEmptyLayout.dismiss();
                        } else {
                            mEmptyLayout.setErrorType(3);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (doctorDeals != null) {
                    mEmptyLayout.dismiss();
                } else {
                    mEmptyLayout.setErrorType(3);
                }

            }
        }, null);
    }

    /**
     * Input dialog created by the refuse button; read by confirmListener and cancelled by
     * refuse().
     */
    private Dialog dialog;

    private void accept() {
        // Accepting sends an empty JSON body; the action is carried only by the status index at
        // the end of the URL.
        JSONObject value = new JSONObject();
        VolleyHttp.getInstance().postJson(URL + "/" + OrderStatusEnum.ACCEPT.getIndex(), value, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        KJLoger.debug("log:" + obj.toString());
                        try {
                            int status = obj.optInt("status");
                            if (status == 0) {
                                // Starts the R.anim.down animation loaded by the click that led
                                // here on both button layouts.
                                mr_refuse.startAnimation(animation);
                                mr_accept.startAnimation(animation);
                                rl_status.setVisibility(View.VISIBLE);
                                order_status.setText(R.string.accepted);
                                // The views keep the animation object they were started with, so
                                // replacing the field does not affect the buttons; only rl_status
                                // gets the scale animation.
                                animation = AnimationUtils.loadAnimation(aty, R.anim.scale);
                                rl_status.startAnimation(animation);
                                // Sets the shared update flag only when the server reports status
                                // 0.
                                Constant.NEED_UPDATE = true;
                            }
                            else {
                                ViewInject.toast(obj.getString("message"));
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    // A network error leaves the screen and the buttons as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null);
    }

    /**
     * Reads the reason box of the current dialog, so it relies on widgetClick having stored the
     * dialog first. An empty reason only shows a toast and leaves the dialog open.
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String reason = ((EditText) dialog.findViewById(R.id.reason)).getText().toString();
            if (StringUtils.isEmpty(reason)) {
                ViewInject.toast(getString(R.string.refuse_reson));
            }
            else {
                refuse(reason);
            }
        }
    };

    /**
     * Posts {"rejectReason": reason} to the order URL plus the REFUSE index. The dialog is
     * cancelled on any reply or network error. On status 0 it runs the same button and status
     * animations as accept(), and also switches the image and labels to the refused state.
     */
    private void refuse(final String reason) {
        JSONObject value = new JSONObject();
        try {
            value.put("rejectReason", reason);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(URL + "/" + OrderStatusEnum.REFUSE.getIndex(), value, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dialog.cancel();
                        KJLoger.debug("log:" + obj.toString());
                        try {
                            int status = obj.optInt("status");
                            if (status == 0) {

                                mr_refuse.startAnimation(animation);
                                mr_accept.startAnimation(animation);
                                treatOrRefuseImg.setBackgroundResource(R.drawable.refuse);
                                treatOrRefuse.setText(R.string.refused);
                                order_status.setText(R.string.refused);
                                rl_status.setVisibility(View.VISIBLE);
                                animation = AnimationUtils.loadAnimation(aty, R.anim.scale);
                                rl_status.startAnimation(animation);
                                Constant.NEED_UPDATE = true;
                                // Shows the reason as typed, without reloading the order from the
                                // server.
                                refuse.setText(reason);
                                rl_refuse_reason.setVisibility(View.VISIBLE);
                            }
                            else {
                                ViewInject.toast(obj.getString("message"));
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.cancel();
                    }
                }, null);
    }

    @SuppressWarnings("deprecation")
    private void display() {
        ImageLoader.getInstance().displayImage(doctorDeals.getPatient().getPhoto(), head_photo);
        real_name.setText(doctorDeals.getPatient().getName());
        double price = doctorDeals.getPrice();
        // The cast truncates toward zero. If nothing is lost, the whole number is shown: 150.0
        // shows as "150" plus the currency string, while 150.5 keeps its decimals.
        int price1 = (int) price;
        if (price - price1 == 0) {
            amount.setText(price1 + getString(R.string.currency));
        }
        else {
            amount.setText(price + getString(R.string.currency));
        }
        order_type.setText(doctorDeals.getServiceName());
        contact.setText(doctorDeals.getPatientPhone());
        order_time.setText(Utils.timestamp2Str(doctorDeals.getCreatedTs(), Constant.TIME_FORMAT));
        bespeak_time.setText(Utils.timestamp2Str(doctorDeals.getAppointmentTs(), Constant.TIME_FORMAT));
        place.setText(doctorDeals.getLocation());
        // Personal doctor and treating doctor are optional; when either is absent its field keeps
        // whatever text it had before.
        if (doctorDeals.getPersonalDoctor() != null) {
            private_doctor.setText(doctorDeals.getPersonalDoctor().getName());
        }
        if (doctorDeals.getDoctorDetail() != null) {
            treat_doctor.setText(doctorDeals.getDoctorDetail().getName());
        }
        // The status label is the server's text, while the branches below use the numeric status
        // from getStatusInt.
        order_status.setText(doctorDeals.getStatus());
        problem_desc.setText(doctorDeals.getPatientDesc());
        status = doctorDeals.getStatusInt();
        // The refusal reason row is visible only for the REFUSE status and hidden for every other
        // status.
        if (OrderStatusEnum.REFUSE.getIndex() == status) {
            refuse.setText(doctorDeals.getRejectReason());
            rl_refuse_reason.setVisibility(View.VISIBLE);
        }
        else {
            rl_refuse_reason.setVisibility(View.GONE);
        }
        // Accepted, refused, cancelled, refunded, visited, evaluated and finished orders all show
        // the status panel and hide both action buttons. Refused, cancelled and refunded orders
        // also get the refuse image. Any other status leaves the panel and button visibility
        // untouched.
        if (status == OrderStatusEnum.ACCEPT.getIndex()) {
            rl_status.setVisibility(View.VISIBLE);
            mr_accept.setVisibility(View.GONE);
            mr_refuse.setVisibility(View.GONE);
        }
        else if (status == OrderStatusEnum.REFUSE.getIndex() || status == OrderStatusEnum.CANCEL.getIndex()
                || status == OrderStatusEnum.REFUND.getIndex()) {
            rl_status.setVisibility(View.VISIBLE);
            mr_accept.setVisibility(View.GONE);
            mr_refuse.setVisibility(View.GONE);
            treatOrRefuseImg.setBackgroundResource(R.drawable.refuse);
            treatOrRefuse.setText(OrderStatusEnum.getOrderStatus(status));
        }
        else if (status == OrderStatusEnum.VISIT.getIndex()) {
            rl_status.setVisibility(View.VISIBLE);
            mr_accept.setVisibility(View.GONE);
            mr_refuse.setVisibility(View.GONE);
            treatOrRefuse.setText(R.string.treated);
        }
        else if (status == OrderStatusEnum.EVALUATE.getIndex() || status == OrderStatusEnum.FINISH.getIndex()) {
            rl_status.setVisibility(View.VISIBLE);
            mr_accept.setVisibility(View.GONE);
            mr_refuse.setVisibility(View.GONE);
            treatOrRefuse.setText(OrderStatusEnum.getOrderStatus(status));
        }
        // The rating section appears only when the order has comments; the three rates go straight
        // into the rating bars.
        if (doctorDeals.getRateComments() != null) {
            rl_evaluate.setVisibility(View.VISIBLE);
            doctor_ratingBar.setRating(doctorDeals.getRateDoctor());
            environment_ratingBar.setRating(doctorDeals.getRateEnvironment());
            lincom_ratingBar.setRating(doctorDeals.getRateLincom());
            patient_evaluate.setText(doctorDeals.getRateComments());
        }
    }

}
