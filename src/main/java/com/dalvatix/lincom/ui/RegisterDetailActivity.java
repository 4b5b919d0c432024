/*
 * A doctor profile-completion screen. Widget setup fetches the current profile from GET_ME_URL,
 * stores it in SessionManager and fills the form with setInfo. Most field edits post a one-key
 * JSON update back to the same URL: gender comes from a dialog, birthday from a text watcher,
 * intro and address from sub-activities that return through onActivityResult, and name, linkage
 * and email are posted when those text fields lose focus. A new head photo goes from camera or
 * gallery to crop, then to an upload thread that stores the file and posts its URL. The activity
 * is registered on EventBus between onCreate and onDestroy, so MineFragmentRefreshEvent reaches
 * onEvent and refills the form.
 */
package com.dalvatix.lincom.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PhotoUtils;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.Utils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.kymjs.kjframe.widget.RoundImageView;

public class RegisterDetailActivity extends KJActivity {
    Context context;
    private DoctorInfo me;
    /**
     * Built once when the activity is constructed, under "/lincom" on external storage. The same
     * File is handed to the camera and read back in onActivityResult, so both sides refer to one
     * path.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory()
            + "/lincom", PhotoUtils.getPhotoFileName());
    /**
     * Request codes that onActivityResult switches on. Camera and gallery results are both sent on
     * to the crop step, which comes back as PHOTO_REQUEST_CUT.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * The flag strings that submit compares against, each also used as the JSON key it sends.
     */
    private String PHOTO = "photo";
    private String NAME = "name";
    private String GENDER = "gender";
    private String DESCRIPTION = "description";
    private String ADDRESS_2 = "address";
    private String EMAIL_2 = "email";
    private String BIRTH = "birthday";

    /**
     * Passed by edit as both the extra "resultCode" and the request code, so they must stay
     * distinct from the photo codes 1 to 3.
     */
    public static final int REAL_NAME = 4;
    public static final int DESC = 5;
    public static final int EMAIL = 6;
    public static final int ADDRESS = 7;

    private Bitmap head_bitmap, head_bitmap2;
    private String new_head_url;
    private Dialog sexDialog, skipDialog;

    private ProgressDialog dialog;
    /**
     * desc and address start empty and keep the latest values. They are the initial text handed to
     * the edit sub-activities and the values submit sends.
     */
    private String tmpImgPath, desc = "", address = "";

    /**
     * Set from the cropped bitmap on the main thread before uploadImage starts, and then read on
     * the upload thread.
     */
    private byte[] imageBytes;

    @BindView(id = R.id.layout_all)
    RelativeLayout layout_all;

    @BindView(id = R.id.txt_hospital)
    TextView txt_hospital;

    @BindView(id = R.id.txt_office)
    TextView txt_office;

    @BindView(id = R.id.txt_title)
    TextView txt_title;

    @BindView(id = R.id.head_photo, click = true)
    RoundImageView head_photo;

    @BindView(id = R.id.real_name_userinfo)
    EditText real_name_textview;

    @BindView(id = R.id.micro_blog)
    EditText micro_blog;

    @BindView(id = R.id.sex)
    TextView sex_textview;

    @BindView(id = R.id.email)
    EditText email;

    @BindView(id = R.id.birthday)
    TextView birthday_textview;

    @BindView(id = R.id.rl_real_name)
    RelativeLayout rl_real_name;

    @BindView(id = R.id.textView)
    TextView textView;

    @BindView(id = R.id.rl_micro_blog)
    RelativeLayout rl_micro_blog;

    @BindView(id = R.id.rl_email)
    RelativeLayout rl_email;

    @BindView(click = true, id = R.id.hospital)
    RelativeLayout hospital;

    @BindView(click = true, id = R.id.sex_layout)
    RelativeLayout sex;

    @BindView(click = true, id = R.id.birthday_layout)
    RelativeLayout birthday;

    @BindView(click = true, id = R.id.departLayout)
    LinearLayout departLayout;

    @BindView(click = true, id = R.id.intro_layout)
    RelativeLayout intro;

    @BindView(click = true, id = R.id.titleLayout)
    LinearLayout titleLayout;

    @BindView(click = true, id = R.id.address_layout)
    RelativeLayout address_layout;

    @BindView(id = R.id.txt_address)
    TextView txt_address;

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister in onDestroy; this registration is what delivers
        // MineFragmentRefreshEvent to onEvent.
        EventBus.getDefault().register(aty);

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_register_detail);
    }

    private DoctorInfo myselfInfo;

    /**
     * Fills the form from the session copy of the profile. If there is none, only the watcher is
     * re-attached. A null photo shows the default head, a null gender shows the male string, and
     * semicolons are stripped by setText.
     */
    private void setInfo() {
        birthday_textview.removeTextChangedListener(textWatcher);
        myselfInfo = SessionManager.getInstance().getDoctorInfo();
        if (myselfInfo != null) {
            if (myselfInfo.getPhoto() != null) {
                ImageLoader.getInstance().displayImage(myselfInfo.getPhoto(),
                        head_photo);
            } else {
                head_photo.setImageResource(R.drawable.doctor_head);
            }
            if (myselfInfo.getGender() != null) {
                sex_textview.setText(myselfInfo.getGender());
            } else {
                sex_textview.setText(R.string.male);
            }

            // A birthday of 0 is treated as unset and shown as the fixed "1970/01/01" text rather
            // than formatted.
            if (myselfInfo.getBirthday() == 0) {
                birthday_textview.setText("1970/01/01");
            } else {
                birthday_textview.setText(Utils.timestamp2Str(myselfInfo.getBirthday(), Constant.TIME_FORMAT2));
            }
            setText(real_name_textview, myselfInfo.getName());
            setText(email, myselfInfo.getEmail());
            setText(micro_blog, myselfInfo.getLinkage());

            setText(txt_hospital, myselfInfo.getJob().getHospital());
            setText(txt_office, myselfInfo.getJob().getDepartment());
            setText(txt_title, myselfInfo.getJob().getTitle());
            setText(txt_address, myselfInfo.getAddress());

            // Null is stored as "" so that edit always passes a non-null value to IntroActivity
            // and EditAddressActivity.
            desc = isNullValue(myselfInfo.getDescription());
            address = isNullValue(myselfInfo.getAddress());

        }
        // The watcher is detached while the birthday text is filled and attached once after, so
        // that filling it, first or again, does not post a birthday update.
        birthday_textview.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        context = aty;

        initTitle();

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        textView.setVisibility(View.VISIBLE);


        // A tap on the background takes focus away from the three text fields, which fires their
        // focus-loss listeners and posts any typed value. Returning false lets the touch go on to
        // other handlers.
        layout_all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout_all.setFocusable(true);
                layout_all.setFocusableInTouchMode(true);
                layout_all.requestFocus();
                InputMethodManager imm = (InputMethodManager) RegisterDetailActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(real_name_textview.getWindowToken(),
                        0);
                imm.hideSoftInputFromWindow(micro_blog.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

                return false;
            }
        });


        // After this, leaving any of these fields posts its value; see setFocusChangeListener.
        setFocusChangeListener(real_name_textview);
        setFocusChangeListener(micro_blog);
        setFocusChangeListener(email);
        // Runs last, so the listeners are already in place when the fetched profile fills the
        // form.
        initDoctorInfo();
    }

    /**
     * The fetched profile is stored in the session, the user id is saved and the form is filled.
     */
    private void initDoctorInfo() {
        VolleyHttp.getInstance().get(Constant.GET_ME_URL, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                KJLoger.debug("log:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.optInt("status");
                    // A status of 0 means success. Any other status shows the server's "message".
                    // A JSON error or a network error is only logged.
                    if (status == 0) {
                        me = JSON.parseObject(obj.getString("data"), DoctorInfo.class);
                        SessionManager.getInstance().setDoctorInfo(me);
                        // The id is also kept in preferences as a string; onEvent and the
                        // focus-loss handler refresh it the same way.
                        PreferenceUtils.setUerId(aty, String.valueOf(me.getId()));
                        setInfo();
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
                KJLoger.debug("log:" + error.toString());
            }
        }, null);
    }


    /**
     * Every handled branch clears focus first, so a value still being typed is posted by its
     * focus-loss listener before a dialog or activity takes over.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.head_photo:
                clearAllFocus();
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO,
                        PHOTO_REQUEST_GALLERY, tempFile);
                break;
            //选择医院
            case R.id.hospital:
                clearAllFocus();
                showActivity(aty, ProvinceActivity.class);
                break;
            case R.id.sex_layout:
                clearAllFocus();
                // Kept in a field because the male and female listeners cancel this dialog.
                sexDialog = UIHelper.create().getSexDialogView(context,
                        maleClickListener, femaleClickListener);
                break;


            //科室
            case R.id.departLayout:
                clearAllFocus();
                showActivity(aty, DepartmentActivity.class);
                break;

            //职称
            case R.id.titleLayout:
                clearAllFocus();
                showActivity(aty, DoctorTitleActivity.class);
                break;

            //编辑个人简介
            case R.id.intro_layout:
                clearAllFocus();
                edit(desc, DESC);
                break;

            case R.id.address_layout:
                clearAllFocus();
                edit(address, ADDRESS);
                break;

            //生日
            case R.id.birthday_layout:
                clearAllFocus();
                // The date dialog writes the chosen date into birthday_textview. That change fires
                // textWatcher, which calls submit(BIRTH).
                ViewInject.create().getDateDialog(birthday_textview.getText().toString(), getResources().getString(R.string.birthday), birthday_textview);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera branch checks resultCode. The gallery, crop and edit branches act on a
        // non-null data Intent, and the edit branches also require a non-empty "data" extra.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.onPhotoFromCamera(aty, PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(aty,
                                    Uri.fromFile(tempFile)));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    PhotoUtils.onPhotoFromPick(aty, PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(aty, data.getData()),
                            data);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    // The crop step returns a file path; tmpImgPath is kept so the file can be
                    // deleted after a successful upload.
                    tmpImgPath = data.getStringExtra("path");
                    Bitmap b = PhotoUtils.getBitmapFromPath(tmpImgPath);
                    head_photo.setImageBitmap(b);
                    imageBytes = PhotoUtils.Bitmap2Bytes(b);
                    uploadImage();
                }
                break;

            case REAL_NAME:
                setValue(real_name_textview, data, NAME);
                break;

            case DESC:
                // An empty result is ignored. For example, returning "" gives length 0, so desc
                // keeps its old value and nothing is posted.
                if (data != null && data.getStringExtra("data").length() > 0) {
                    desc = data.getStringExtra("data");
                    submit(DESCRIPTION);
                }
                break;

            case EMAIL:
                setValue(email, data, EMAIL_2);
                break;

            case ADDRESS:
                if (data != null && data.getStringExtra("data").length() > 0) {
                    address = data.getStringExtra("data");
                    // The address is also shown on the form, while the intro is only kept in desc
                    // and sent.
                    setText(txt_address, address);
                    submit(ADDRESS_2);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * update 提交
     *
     * @param flag 所要修改的部分标记
     */
    private void submit(final String flag) {
        JSONObject valueMap = new JSONObject();
        try {
            if (flag.equals(PHOTO)) {
                valueMap.put(PHOTO, new_head_url);

            } else if (flag.equals(NAME)) {
                valueMap.put(NAME, real_name_textview.getText().toString());

            } else if (flag.equals(GENDER)) {
                valueMap.put(GENDER, sex_textview.getText().toString());

            } else if (flag.equals(DESCRIPTION)) {
                valueMap.put(DESCRIPTION, desc);

            } else if (flag.equals(ADDRESS_2)) {
                valueMap.put(ADDRESS_2, address);

            } else if (flag.equals(EMAIL_2)) {
                valueMap.put(EMAIL_2, email.getText().toString());

            } else if (flag.equals(BIRTH)) {
                // The displayed birthday text is turned back into a timestamp by
                // Utils.getTimestamp before sending.
                valueMap.put(BIRTH, Utils.getTimestamp(birthday_textview
                        .getText().toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, valueMap, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                KJLoger.debug("log:" + obj.toString());

                try {
                    int status = obj.optInt("status");
                    if (status == 0) {
                        SessionManager.getInstance().setDoctorInfo(
                                JSON.parseObject(obj.getString("data"),
                                        DoctorInfo.class));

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
                KJLoger.debug("log:" + error.toString());
                VolleyHttp.getInstance().networkErr.onErrorResponse(error);
            }
        }, null);
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String time = SystemTool.getDataTime("yyMMddHHmmss");
                try {
                    AVObject avObject = new AVObject("Post");
                    AVFile avFile = new AVFile("head", imageBytes);
                    avFile.save();
                    avObject.put(time, avFile);
                    new_head_url = avFile.getUrl();
                    submit(PHOTO);
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ViewInject.toast(e.getMessage());
                            } else {
                                FileUtils.deleteFile(tmpImgPath);
                            }

                        }
                    });
                } catch (AVException e) {
                    KJLoger.debug(e.getMessage());
                    ViewInject.toast(e.getMessage());
                }

            }
        });
        thread.start();
    }


    /**
     * Sends the current value as "data" and the code as "resultCode", and uses the same code as
     * the request code. DESC opens IntroActivity, ADDRESS opens EditAddressActivity and any other
     * code opens EditActivity.
     */
    private void edit(String value, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("data", value);
        bundle.putInt("resultCode", resultCode);
        //desc介绍
        if (resultCode == DESC) {
            showActivityForResult(aty, IntroActivity.class, resultCode, bundle);

        } else if (resultCode == ADDRESS) {
            showActivityForResult(aty, EditAddressActivity.class, resultCode, bundle);

        } else {
            showActivityForResult(aty, EditActivity.class, resultCode, bundle);
        }

    }


    private String isNullValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null leaves the view unchanged. Otherwise every ";" is removed, so "A;B;" is shown as "AB".
     */
    private void setText(TextView textview, String value) {
        if (value != null) {
            textview.setText(value.replace(";", ""));
        }
    }

    /**
     * Shows the returned "data" text and posts it under flag. A null Intent or an empty string
     * leaves the view as it is.
     */
    private void setValue(TextView textview, Intent data, String flag) {
        if (data != null && data.getStringExtra("data").length() > 0) {
            textview.setText(data.getStringExtra("data"));
            submit(flag);
        }
    }


    /**
     * Posted by the focus-loss handler after every successful request. It re-reads the session
     * profile, saves its id and refills the form; setInfo keeps this refill from posting the
     * birthday again.
     */
    public void onEvent(MineFragmentRefreshEvent event) {
        PreferenceUtils.setUerId(aty, String.valueOf(SessionManager.getInstance().getDoctorInfo().getId()));
        setInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoUtils.recycle(head_bitmap);
        PhotoUtils.recycle(head_bitmap2);
        // Undoes the onCreate registration so events no longer reach this finished activity.
        EventBus.getDefault().unregister(aty);
    }


    /**
     * Both gender listeners set the text from a string resource, close the dialog and post it.
     * sexDialog is only set by the sex_layout click that shows these buttons.
     */
    View.OnClickListener maleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sex_textview.setText(R.string.male);
            sexDialog.cancel();
            submit(GENDER);
        }
    };

    View.OnClickListener femaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sex_textview.setText(R.string.female);
            sexDialog.cancel();
            submit(GENDER);
        }
    };

    /**
     * Any change to the birthday text posts it, whatever its source. setInfo detaches this watcher
     * while it fills the field.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            submit(BIRTH);
        }
    };

    /**
     * On focus loss it hides the keyboard and maps the field to a key: real name to "name",
     * micro_blog to "linkage", and email to "email" only when StringUtils.isEmail accepts it.
     * Empty text sends nothing. For example, "abc" in email shows a toast, key stays null and no
     * request is made.
     */
    public void setFocusChangeListener(final EditText edit) {
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {
                    // 此处为失去焦点时的处理内容
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    String key = null;
                    final String s = edit.getText().toString();
                    if (!StringUtils.isEmpty(s)) {
                        if (edit.equals(real_name_textview)) {
                            key = "name";
                        } else if (edit.equals(micro_blog)) {
                            key = "linkage";
                        } else if (edit.equals(email)) {
                            if (!StringUtils.isEmail(s)) {
                                ViewInject.toast("请输入正确的邮箱");
                            } else {
                                key = "email";
                            }

                        }
                        // The object is built in every case, but it is only posted when a key was
                        // chosen.
                        JSONObject value = new JSONObject();
                        if (key != null) {
                            try {
                                value.put(key, s);
                                VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true, new Response.Listener<JSONObject>() {
                                    // Once the request succeeds, the refresh event is posted
                                    // whatever the status, so onEvent re-reads the session copy
                                    // and refills the form. A network error is only shown.
                                    @Override
                                    public void onResponse(JSONObject obj) {
                                        try {
                                            int status = obj.optInt("status");
                                            if (status == 0) {
                                                DoctorInfo me = JSON.parseObject(obj.getString("data"), DoctorInfo.class);
                                                SessionManager.getInstance().setDoctorInfo(me);
                                                PreferenceUtils.setUerId(aty, String.valueOf(me.getId()));
                                            } else {
                                                ViewInject.toast(obj.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // 通知刷新个人资料
                                        EventBus.getDefault().post(
                                                new MineFragmentRefreshEvent());
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        VolleyHttp.getInstance().networkErr.onErrorResponse(volleyError);
                                    }
                                }, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The help and qrcode buttons are relabelled as save and skip at 16sp and wired to the
     * listeners below.
     */
    private void initTitle() {
        titlebar.setMode(TitleBar.TitleBarMode.FIRST_PAGE);
        titlebar.setTitle("完善个人资料");
        titlebar.getHelp().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titlebar.getHelp().setText(getString(R.string.save));
        titlebar.getQrcode().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titlebar.getQrcode().setText(getString(R.string.skip));
        titlebar.setOnHelpClickedListener(saveOnClickListener);
        titlebar.setOnQrcodeClickedListener(skipOnClickListener);

    }

    /**
     * skip
     */
    View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        // Opens a confirmation dialog; only its confirm button, skipListener, moves on to
        // MainActivity.
        public void onClick(View v) {
            clearAllFocus();
            skipDialog = UIHelper.create().getCommonDialogView(aty, "是否确定跳过？",
                    skipListener);
        }
    };


    View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(aty, MainActivity.class);
            startActivity(intent);
        }
    };


    /**
     * save
     */
    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        // Checks name, hospital, office and title in that order, and only the first empty one is
        // toasted. Nothing is posted here; each field was sent when edited, and clearAllFocus
        // posts any pending text.
        public void onClick(View v) {
            clearAllFocus();
            if (real_name_textview.getText().toString() == null || "".equals(real_name_textview.getText().toString())) {
                ViewInject.toast("请填写姓名");

            } else if (txt_hospital.getText().toString() == null || "".equals(txt_hospital.getText().toString())) {
                ViewInject.toast("请选择您所在的医院");

            } else if (txt_office.getText().toString() == null || "".equals(txt_office.getText().toString())) {
                ViewInject.toast("请选择您所在的科室");

            } else if (txt_title.getText().toString() == null || "".equals(txt_title.getText().toString())) {
                ViewInject.toast("请选择您的职称");
            } else {
                Intent intent = new Intent(aty, MainActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * clear all edit's focus
     */
    public void clearAllFocus() {
        real_name_textview.clearFocus();
        micro_blog.clearFocus();
        email.clearFocus();
    }

}
