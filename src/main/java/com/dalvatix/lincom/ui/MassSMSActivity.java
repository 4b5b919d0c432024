/*
 * Lets the user write one message and send it to a group of contacts whose ids and names arrive in
 * the launching intent's extras. onCreate reads those lists before building the views, because the
 * header line shows the recipient count and names. The send button joins the ids into a
 * comma-separated string and posts it with the text to the publishMsg endpoint. The isClicked flag
 * blocks a second send while a request is pending. A reply with status 0 shows a success toast and
 * closes the screen.
 */
package com.dalvatix.lincom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.EmotionEditText;
import com.dalvatix.lincom.utils.VolleyHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class MassSMSActivity extends Activity {

	/**
	 * Root layout of the screen; touching it takes focus away from the text field and hides the
	 * keyboard.
	 */
	private RelativeLayout layout;
	private EmotionEditText contentEdit;
	private TextView num;
	private TextView people_name;
	private LinearLayout layout_back;
	private EmotionEditText body_msg;
	private Button send_msg;
	/**
	 * Recipient ids, joined into the "to" parameter; its size is the count shown in the header.
	 */
	private ArrayList<Integer> idList;
	/**
	 * Recipient names for the header line; a null entry is shown as 未知.
	 */
	private ArrayList<String> nameList;
	// 判断是否点击
	private boolean isClicked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lincom_mass_sms);
		// 弹出的软键盘不覆盖界面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initData must run before initView, which reads idList and nameList straight away.
		initData();
		initView();
        //点击背景，隐藏键盘
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Making the background focusable and giving it focus pulls focus out of the text
                // field. Returning false below leaves the touch unconsumed, so normal touch
                // handling still runs.
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(body_msg.getWindowToken(), 0);
                return false;
            }
        });
		send_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msg = body_msg.getText().toString();
                if(StringUtils.isEmpty(msg)) {
                    ViewInject.toast("请输入内容");
                } else {
                    // The flag is cleared before the request and set back to true in both the
                    // success and error callbacks. An empty-text toast does not touch it.
                    if (isClicked) {
                        isClicked = false;
                        //idList是所有联系人ID
                        String allID = "" + idList.get(0);
                        // Example: ids [3, 7, 9] give "3,7,9"; a single id gives just that id with
                        // no comma.
                        for (int i = 1; i < idList.size(); i++) {
                            allID = allID + "," + idList.get(i);
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("msg", msg);
                        params.put("to", allID);
                        if (!msg.equals("")) {
                            VolleyHttp.getInstance().post(Constant.DOCTOR + "publishMsg", true,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // A failed send may be tried again.
                                            isClicked = true;
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // Only status 0 closes the screen. Any other status
                                                // or unparsable body leaves the typed text in place
                                                // with no message shown.
                                                if (jsonObject.optInt("status") == 0) {
                                                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            isClicked = true;
                                        }
                                    }, params);
                        }
                    }
                }
			}
		});
	}

	private void initView() {
		layout = (RelativeLayout)findViewById(R.id.layout_mass_sms);
		contentEdit = (EmotionEditText)findViewById(R.id.textEdit);
		num = (TextView)findViewById(R.id.people_num);
		people_name = (TextView)findViewById(R.id.people_name);
		layout_back = (LinearLayout)findViewById(R.id.back);
		// Same view id as contentEdit, so both fields refer to one text box; the send logic reads
		// it through body_msg.
		body_msg = (EmotionEditText)findViewById(R.id.textEdit);
		send_msg = (Button)findViewById(R.id.sendBtn);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		body_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String s = body_msg.getText().toString();
				// Only the button's text colour changes: green when text is present, font_color_2
				// when empty. The button stays clickable, and the click handler does its own
				// emptiness check.
				if (s.length() > 0) {
					send_msg.setTextColor(getResources().getColor(R.color.sys_green));
				} else {
					send_msg.setTextColor(getResources().getColor(R.color.font_color_2));
				}
			}
		});

		num.setText("您将发送信息给" + idList.size() + "位朋友");
		String txt_name;
		// The first name starts the string and every later one is prefixed with a comma. Example:
		// ["A", null, "B"] gives "A,未知,B".
		if (nameList.get(0) == null )
			txt_name = "未知";
		else
			txt_name = nameList.get(0);
		for (int i = 1; i < nameList.size(); i++)
		{
			if (nameList.get(i) == null)
				txt_name = txt_name + ",未知";
			else
				txt_name = txt_name + "," + nameList.get(i);
		}
		people_name.setText(txt_name);
	}

	private void initData() {
		// Both lists come from the intent extras under the keys idList and nameList.
		Bundle bundle = this.getIntent().getExtras();
		idList = bundle.getIntegerArrayList("idList");
		nameList = bundle.getStringArrayList("nameList");
	}
}
