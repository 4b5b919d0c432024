/*
 * Form for creating or editing a service with a name, an amount and a description. initData fills
 * the form from the intent extras; without extras the amount defaults to 100. submit checks the
 * fields, builds a JSON body that includes the items selected in
 * ServiceItemActivity.selected_item, and posts it. On success it closes this screen and
 * ServiceItemActivity.instance and posts a ServiceRefreshEvent; on failure only the progress
 * dialog closes.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.service.event.ServiceRefreshEvent;
import com.dalvatix.lincom.domain.ServiceItem;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Adds a service with the items picked in ServiceItemActivity, or edits one when the extras carry
 * an id greater than 0.
 */
public class ServiceAddActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	private TitleBar titlebar;

	@BindView(id = R.id.service_name_edit)
	private EditText service_name;

	@BindView(id = R.id.service_amount_edit)
	private EditText service_amount;

	@BindView(id = R.id.service_desc_edit)
	private EditText service_desc;

	private ProgressDialog dialog;
	private Bundle mBundle;
	private double price = 0;
	/**
	 * Stays 0 for a new service; a positive value marks an edit and is sent in the body.
	 */
	private int id = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_service_add);
	}

	@Override
	public void initData() {
		super.initData();

		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "id" still open
			// the add form.
			id = mBundle.getInt("id");
			price = mBundle.getDouble("price");
		} else {
			price = 100.00;
		}
		// Drops a trailing ".0"; for example 100.0 shows as "100", while 99.5 stays "99.5".
		service_amount.setText(String.valueOf(price).replaceAll("\\.0$", ""));
		// mBundle is non-null here, since id only becomes positive when it is read from the
		// extras.
		if (id > 0) {
			service_name.setText(mBundle.getString("name"));
			service_desc.setText(mBundle.getString("desc"));
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();

		titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
		if (id > 0) {
			titlebar.setTitle(getString(R.string.service_change_title));
		} else {
			titlebar.setTitle(getString(R.string.service_add_title));
		}
		titlebar.setRightText(R.string.submit);

		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);

		titlebar.setOnRightTextClickedListener(rightClickListener);
	}

	View.OnClickListener rightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submit();
		}
	};

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void submit() {
		String name = service_name.getText().toString();
		String amount = service_amount.getText().toString();
		String desc = service_desc.getText().toString();
		if (StringUtils.isEmpty(name, amount, desc)) {
			// The inner checks name the first empty field, in the order name, amount, description.
			if (StringUtils.isEmpty(name)) {
				ViewInject.toast(getString(R.string.service_name_hint));
			} else if (StringUtils.isEmpty(amount)) {
				ViewInject.toast(getString(R.string.service_amount_hint));
			} else if (StringUtils.isEmpty(desc)) {
				ViewInject.toast(getString(R.string.service_desc_hint));
			}
			return;
		} else {
			// The amount is truncated to an int before the check, so "0.5" is rejected while
			// "12.9" passes and is sent as 12.
			if ((int) Double.parseDouble(amount) <= 0) {
				ViewInject.toast(getString(R.string.service_amount_hint_2));
				return;
			}
		}

		// Kept in a field so both response callbacks can close it.
		dialog = ViewInject
				.getprogress(aty, getString(R.string.send_request), true);

		// The items are the ones picked in ServiceItemActivity, which opens this screen.
		List<ServiceItem> itemList = ServiceItemActivity.selected_item;

		JSONArray jsonArray = new JSONArray();
		for (ServiceItem si : itemList) {
			JSONObject itemObj = new JSONObject();
			try {
				itemObj.put("id", si.getId());
				itemObj.put("price", si.getPrice());
				itemObj.put("selected", si.isSelected());
				itemObj.put("name", si.getName());
				itemObj.put("desc", si.getDesc());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(itemObj);
		}

		JSONObject body = new JSONObject();
		try {
			body.put("name", service_name.getText().toString());
			body.put("id", id);
			// The price is sent as the truncated whole number, not as the decimal typed.
			body.put("price", (int) Double.parseDouble(amount));
			body.put("desc", service_desc.getText().toString());
			body.put("items", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyHttp.getInstance().postJson(Constant.GET_AND_DELETE_SERRVICE,
				body, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KJLoger.debug(response.toString());
						dialog.cancel();
						try {
							if (response.optInt("status") == 0) {
								ViewInject
										.toast(getResources()
												.getString(
														R.string.submit_success));
								// The refresh event is posted after finish() so the service list
								// reloads with the change. The picker closes too.
								finish();
								ServiceItemActivity.instance.finish();

								EventBus.getDefault().post(
										new ServiceRefreshEvent());
							} else {
								// getString throws when the reply has no "message" key; the catch
								// below handles that case.
								ViewInject.toast(response.getString("message"));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the form stays open with its contents, so the user
						// can submit again.
						dialog.cancel();
					}
				}, null);
	}
}
