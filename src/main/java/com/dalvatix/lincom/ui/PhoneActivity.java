/*
 * Dial-pad screen for entering a patient's phone number, digit by digit or by picking a contact,
 * and submitting it to the server. widgetClick copies the field's text into phone_num before
 * handling each tap, and submit() validates and posts that copy. A reply carrying an id in "data"
 * opens ContactInfoActivity for that id and closes this screen. Otherwise the field is cleared or
 * the server's message is shown. Opening the screen sets Constant.NEED_UPDATE.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class PhoneActivity extends KJActivity {
    /**
     * The titlebar
     */
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;

    /**
     * The phone
     */
    @BindView(click = true, id = R.id.phone)
    private CleanableEditText phone;

    /**
     * The phone_num
     */
    private String phone_num;

    /**
     * The import_address_book
     */
    @BindView(click = true, id = R.id.import_address_book)
    private Button import_address_book;

    /**
     * The add_wechat
     */
    @BindView(click = true, id = R.id.add_wechat)
    private TextView add_wechat;

    /**
     * The num_0
     */
    @BindView(click = true, id = R.id.num_0)
    private Button num_0;

    /**
     * The num_1
     */
    @BindView(click = true, id = R.id.num_1)
    private Button num_1;

    /**
     * The num_2
     */
    @BindView(click = true, id = R.id.num_2)
    private Button num_2;

    /**
     * The num_3
     */
    @BindView(click = true, id = R.id.num_3)
    private Button num_3;

    /**
     * The num_4
     */
    @BindView(click = true, id = R.id.num_4)
    private Button num_4;

    /**
     * The num_5
     */
    @BindView(click = true, id = R.id.num_5)
    private Button num_5;

    /**
     * The num_6
     */
    @BindView(click = true, id = R.id.num_6)
    private Button num_6;

    /**
     * The num_7
     */
    @BindView(click = true, id = R.id.num_7)
    private Button num_7;

    /**
     * The num_8
     */
    @BindView(click = true, id = R.id.num_8)
    private Button num_8;

    /**
     * The num_9
     */
    @BindView(click = true, id = R.id.num_9)
    private Button num_9;

    /**
     * The delete
     */
    @BindView(click = true, id = R.id.delete)
    private Button delete;

    /**
     * The confirm
     */
    @BindView(click = true, id = R.id.confirm)
    private Button confirm;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_phone);
    }

    @Override
    public void initData() {
        super.initData();
        // Set as soon as the screen opens, whether or not a number is ever submitted.
        Constant.NEED_UPDATE = true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);

        // A long press clears the whole field. Returning false leaves the event unconsumed, so the
        // ordinary delete click may still follow; it then does nothing because of its length check
        // on the empty text.
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                phone.setText("");
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taken before the switch, so each digit case appends to the current text and confirm
        // submits what is on screen.
        phone_num = phone.getText().toString();
        switch (v.getId()) {
        case R.id.num_1:
            phone.setText(phone_num + "1");
            break;
        case R.id.num_2:
            phone.setText(phone_num + "2");
            break;
        case R.id.num_3:
            phone.setText(phone_num + "3");
            break;
        case R.id.num_4:
            phone.setText(phone_num + "4");
            break;
        case R.id.num_5:
            phone.setText(phone_num + "5");
            break;
        case R.id.num_6:
            phone.setText(phone_num + "6");
            break;
        case R.id.num_7:
            phone.setText(phone_num + "7");
            break;
        case R.id.num_8:
            phone.setText(phone_num + "8");
            break;
        case R.id.num_9:
            phone.setText(phone_num + "9");
            break;
        case R.id.num_0:
            phone.setText(phone_num + "0");
            break;
        case R.id.delete:
            // An empty field is left as it is; otherwise one character is dropped, for example
            // "138" becomes "13".
            if (phone_num.length() > 0) {
                phone.setText(phone_num.substring(0, phone_num.length() - 1));
            }
            break;
        case R.id.confirm:
            submit();
            break;
        case R.id.add_wechat:
            // Opens the QR code screen and closes this one, so going back does not return to the
            // dial pad.
            showActivity(aty, ShowQRCodeActivity.class);
            finish();
            break;
        case R.id.import_address_book:
            // Request code 1 is the one onActivityResult handles.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri contactData;
        Cursor cursor;
        String phoneNumber = null;
        switch (requestCode) {
        case 1:
            if (data != null) {
                contactData = data.getData();
                if (contactData != null) {
                    cursor = managedQuery(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String hasPhone = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // The provider's "1" is rewritten to "true" so that parseBoolean accepts
                        // it; any other value, such as "0", becomes "false".
                        if (hasPhone.equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        }
                        else {
                            hasPhone = "false";
                        }

                        if (Boolean.parseBoolean(hasPhone)) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[] { contactId },
                                    null);
                            // Each row overwrites phoneNumber, so when a contact has several
                            // numbers the last one returned wins.
                            while (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                    }
                    // A null phoneNumber leaves the TextView empty.
                    phone.setText(phoneNumber);
                    break;
                }
            }
            // Nothing picked: skip the default handling
            return;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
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

    private void submit() {
        // Numbers rejected by StringUtils.isPhone only get a toast and are not sent. Valid ones
        // are posted as {Constant.PHONE: number} behind a progress dialog that is cancelled on any
        // reply or network error.
        if (StringUtils.isPhone(phone_num)) {
            final ProgressDialog dialog = ViewInject.getprogress(aty, getString(R.string.send_request), false);
            JSONObject value = new JSONObject();
            try {
                value.put(Constant.PHONE, phone_num);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyHttp.getInstance().postJson(Constant.ADD_PATIENT_PHONE, value, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            dialog.cancel();
                            KJLoger.debug("log:" + obj.toString());
                            try {
                                int status = obj.optInt("status");
                                if (status == 0) {
                                    // On status 0, an "id" in data means the patient record
                                    // exists, and its id is passed to ContactInfoActivity. Without
                                    // an id, the field is cleared and data's own "message" is
                                    // shown.
                                    if (obj.optJSONObject("data").has("id")) {
                                        Intent intent = new Intent(aty, ContactInfoActivity.class);
                                        intent.putExtra("id", obj.optJSONObject("data").optInt("id"));
                                        showActivity(aty, intent);
                                        finish();
                                    }
                                    else {
                                        phone.setText("");
                                        ViewInject.toast(obj.optJSONObject("data").getString("message"));
                                    }
                                }
                                else {
                                    // A non-zero status shows the top-level message and keeps the
                                    // typed number.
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
        else {
            ViewInject.toast(getString(R.string.phone_error));
        }
    }

}
