/*
 * Shows one doctor's profile for a pending friend request and lets the user accept it. initData
 * reads the sender id and the request id from the intent, then calls fillUI. fillUI fetches the
 * doctor from Constant.FRIEND_DOCTOR with the id appended and fills the views. The accept button
 * posts status "1" with the request id to Constant.HANDLEAPPLYFRIENDTOME_DOCTOR. On success it
 * posts an ApplyForDoctorEvent, which ApplyForFriendActivity handles by reloading its list.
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

public class ApplyFriendInfoActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	private TitleBar titlebar;
	@BindView(id = R.id.add_to_address)
	private TextView add_to_address;
	@BindView(id = R.id.head_photo)
	private RoundImageView head_photo;
	@BindView(id = R.id.name)
	private TextView name;
	@BindView(id = R.id.doctitle)
	private TextView title;
	@BindView(id = R.id.hospital)
	private TextView hospital;
	@BindView(id = R.id.depart)
	private TextView depart;
	private Doctor doc;
	// 获取接诊医生id
	private long id;
	/**
	 * Request id passed as "applyId" by ApplyForFriendActivity; like id, it defaults to 0 when the
	 * extra is absent.
	 */
	private long applyId;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_doctor_item_info);
	}

	@Override
	public void initData() {
		super.initData();
		id = getIntent().getLongExtra("id", 0);
		applyId = getIntent().getLongExtra("applyId", 0);
		fillUI();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titlebar.setTitle(getString(R.string.contact_info_title));
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
		// The profile layout's button is relabelled so that here it accepts the request.
		add_to_address.setText("通过验证");
		add_to_address.setOnClickListener(add_doctorListener);
	}

	/**
	 * 通过验证按钮事件，提交同意申请后关闭页面
	 */
	View.OnClickListener add_doctorListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("status", "1");
			// The request's applyId, not the doctor id, identifies which request is being
			// accepted.
			params.put("id", String.valueOf(applyId));
			VolleyHttp.getInstance().post(
					Constant.HANDLEAPPLYFRIENDTOME_DOCTOR, true,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							JSONObject obj = null;
							try {
								obj = new JSONObject(response);
								if (obj.optInt("status") != 0) {
									ViewInject.toast(obj.optString("message"));
								} else {
									//同意添加成功发布事件刷新添加朋友列表
									EventBus.getDefault().post(new ApplyForDoctorEvent());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ViewInject.toast(volleyError.getMessage());
						}

					}, params);
			// Runs right after the request is queued, so the page closes before the response
			// arrives; the toast or the event comes later from the callbacks.
			finish();
		}
	};

	private void fillUI() {
		VolleyHttp.getInstance().get(Constant.FRIEND_DOCTOR + id, true,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						KJLoger.debug(response);
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.optInt("status") == 0) {
								doc = JSON.parseObject(obj.optString("data"),
										Doctor.class);
								ImageLoader.getInstance().displayImage(
										doc.getPhoto(), head_photo);
								name.setText(doc.getName());
								// Job details are optional; without them the hospital, title and
								// department views keep whatever the layout gives them.
								if (doc.getJob() != null) {
									hospital.setText(doc.getJob().getHospital());
									title.setText(doc.getJob().getTitle());
									depart.setText(doc.getJob()
											.getDepartment());
								}
							} else {
								// Unlike optString, getString throws JSONException when "message"
								// is missing, and the catch below only prints it.
								ViewInject.toast(obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					// A network failure leaves the views unfilled and shows no message.
					@Override
					public void onErrorResponse(VolleyError error) {
					}

				}, null);
	}

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

}
