/*
 * Shows the signed-in doctor's profile from SessionManager and sends each changed field to
 * Constant.GET_ME_URL as a one-key JSON object. Changes arrive in three ways. The three inline
 * text fields post when they lose focus. Dialogs and the birthday text watcher call submit with a
 * key. Edit screens return through onActivityResult, which also runs the camera or gallery, then
 * crop, then upload chain for the head photo. A success response replaces the session DoctorInfo;
 * the inline path then posts MineFragmentRefreshEvent, which onEvent receives through EventBus to
 * refill the views.
 */
package com.dalvatix.lincom.ui;

import android.app.Activity;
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
import com.dalvatix.lincom.chat.service.event.DoctorInfoEvent;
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

/**
 * 个人信息页面
 */
public class UserInfoActivity extends KJActivity {
    /**
     * Request codes for the edit screens. They share one switch in onActivityResult with the photo
     * codes 1 to 3, so they must stay distinct from them.
     */
    public static final int DESC = 5;
    public static final int REAL_NAME = 4;
    public static final int ADDRESS = 7;
    public static final int EMAIL = 6;
    @BindView(id = R.id.real_name_userinfo)
    EditText real_name_textview;
    @BindView(id = R.id.birthday)
    TextView birthday_textview;
    @BindView(id = R.id.sex)
    TextView sex_textview;
    @BindView(id = R.id.micro_blog)
    EditText micro_blog;
    @BindView(id = R.id.email)
    EditText email;
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.layout_all)
    RelativeLayout layout_all;
    @BindView(id = R.id.head_photo, click = true)
    RoundImageView head_photo;
    @BindView(id = R.id.intro_layout, click = true)
    RelativeLayout intro;
    @BindView(id = R.id.sex_layout, click = true)
    RelativeLayout sex;
    @BindView(id = R.id.rl_real_name)
    RelativeLayout rl_real_name;
    @BindView(id = R.id.rl_micro_blog)
    RelativeLayout rl_micro_blog;
    @BindView(id = R.id.rl_email)
    RelativeLayout rl_email;
    @BindView(id = R.id.birthday_layout, click = true)
    RelativeLayout birthday;
    @BindView(id = R.id.departLayout, click = true)
    LinearLayout departLayout;
    @BindView(id = R.id.titleLayout, click = true)
    LinearLayout titleLayout;
    @BindView(id = R.id.hospital, click = true)
    RelativeLayout hospital;
    @BindView(id = R.id.txt_office)
    TextView txt_office;
    @BindView(id = R.id.txt_hospital)
    TextView txt_hospital;
    @BindView(id = R.id.txt_title)
    TextView txt_title;
    @BindView(id = R.id.address_layout, click = true)
    RelativeLayout address_layout;
    @BindView(id = R.id.txt_address)
    TextView txt_address;
    private Bitmap head_bitmap;
    private Bitmap head_bitmap2;
    /**
     * Built anew on each sex_layout click; the male and female listeners cancel it, so they rely
     * on that click having set it.
     */
    private Dialog sexDialog;
    // 拍照时的图片地址
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/lincom", PhotoUtils
            .getPhotoFileName());
    // 拍照requestCode
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 从相册中选择
    private static final int PHOTO_REQUEST_GALLERY = 2;
    // 结果
    private static final int PHOTO_REQUEST_CUT = 3;
    @BindView(id = R.id.textView)
    TextView textView;
    private ProgressDialog dialog;
    Context context;
    /**
     * Set on the upload thread from the saved AVFile's URL and read by submit(PHOTO), so it must
     * be assigned before that call.
     */
    private String new_head_url;
    /**
     * Path of the cropped image from the crop result; the file is deleted once the AVObject save
     * succeeds.
     */
    private String tmpImgPath;
    /**
     * Snapshot of the session DoctorInfo taken by setInfo.
     */
    private DoctorInfo myselfInfo;
    /**
     * Each of these strings is both the flag passed to submit and the JSON key sent to the server;
     * the inline focus path uses its own literal keys instead.
     */
    private String PHOTO = "photo";
    private String NAME = "name";
    private String GENDER = "gender";
    private String DESCRIPTION = "description";
    private String ADDRESS_2 = "address";
    private String EMAIL_2 = "email";
    private String BIRTH = "birthday";
    /**
     * Cached intro and address texts. They are passed to the edit screens, are "" before setInfo,
     * and setInfo maps null to "".
     */
    private String desc = "";
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets MineFragmentRefreshEvent reach onEvent; onDestroy unregisters the same object.
        EventBus.getDefault().register(aty);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_register_detail);
    }

    /**
     * Refills every view from the session user. setText skips null values, so such a view keeps
     * its previous text. A null gender shows male and a null photo shows the default head
     * drawable.
     */
    private void setInfo() {
        birthday_textview.removeTextChangedListener(textWatcher);
        myselfInfo = SessionManager.getInstance().getDoctorInfo();
        if (myselfInfo != null) {
            if (myselfInfo.getPhoto() != null) {
                ImageLoader.getInstance().displayImage(myselfInfo.getPhoto(), head_photo);
            } else {
                head_photo.setImageResource(R.drawable.doctor_head);
            }
            if (myselfInfo.getGender() != null) {
                sex_textview.setText(myselfInfo.getGender());
            } else {
                sex_textview.setText(R.string.male);
            }
            // submit(BIRTH) turns this text back into a timestamp with Utils.getTimestamp.
            birthday_textview.setText(Utils.timestamp2Str(myselfInfo.getBirthday(), Constant.TIME_FORMAT2));

            setText(real_name_textview, myselfInfo.getName());
            setText(email, myselfInfo.getEmail());
            setText(micro_blog, myselfInfo.getLinkage());

            // setText strips semicolons from these values before they are shown.
            setText(txt_hospital, myselfInfo.getJob().getHospital());
            setText(txt_office, myselfInfo.getJob().getDepartment());
            setText(txt_title, myselfInfo.getJob().getTitle());
            setText(txt_address, myselfInfo.getAddress());

            // Kept non-null so they can go straight into the edit screen's bundle.
            desc = isNullValue(myselfInfo.getDescription());
            address = isNullValue(myselfInfo.getAddress());

        }

        // Detached while the birthday text is filled and attached once after, so no fill posts an
        // update. After that, every change to the field calls submit(BIRTH).
        birthday_textview.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        super.initData();
        setInfo();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Used as the context for the sex dialog.
        context = aty;
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        textView.setVisibility(View.GONE);
        // Keeps the keyboard closed when the screen opens, even though the page holds editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Tapping the background moves focus to layout_all. Any inline field that loses focus this
        // way posts its value through its focus listener, and the keyboard is hidden. Returning
        // false lets the touch carry on to other handlers.
        layout_all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                layout_all.setFocusable(true);
                layout_all.setFocusableInTouchMode(true);
                layout_all.requestFocus();
                InputMethodManager imm = (InputMethodManager) UserInfoActivity.this.getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(real_name_textview.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(micro_blog.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                return false;
            }
        });
        // Each inline field posts its own value to the server when it loses focus.
        setFocusChangeListener(real_name_textview);
        setFocusChangeListener(micro_blog);
        setFocusChangeListener(email);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Every branch first clears focus, so a field still being edited posts its value before
        // the next screen or dialog opens.
        switch (v.getId()) {
            case R.id.head_photo: // 个人头像
                clearAllFocus();
                // The camera writes into tempFile, and the chosen source replies with
                // PHOTO_REQUEST_TAKEPHOTO or PHOTO_REQUEST_GALLERY.
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;

            case R.id.hospital:
                clearAllFocus();
                showActivity(aty, ProvinceActivity.class);
                break;

            case R.id.sex_layout: // 性别
                clearAllFocus();
                // The male and female listeners set the text, close this dialog and post the
                // gender.
                sexDialog = UIHelper.create().getSexDialogView(context, maleClickListener, femaleClickListener);
                break;
            case R.id.departLayout:
                clearAllFocus();
                showActivity(aty, DepartmentActivity.class);
                break;
            case R.id.titleLayout:
                clearAllFocus();
                showActivity(aty, DoctorTitleActivity.class);
                break;
            case R.id.intro_layout: // 自我介绍
                clearAllFocus();
                edit(desc, DESC);
                break;
            case R.id.address_layout:
                clearAllFocus();
                edit(address, ADDRESS);
                break;
            case R.id.birthday_layout: // 生日
                clearAllFocus();
                // The date dialog writes the chosen date into birthday_textview, which fires
                // textWatcher and so calls submit(BIRTH).
                ViewInject.create().getDateDialog(birthday_textview.getText().toString(), getResources().getString(
                        R.string.birthday), birthday_textview);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only a null data is checked here; the picked URI is resolved to a file path and
            // handed to the crop step under PHOTO_REQUEST_CUT.
            case PHOTO_REQUEST_GALLERY: // 从相册中设置头像并修改
                if (data != null) {
                    // 得到图片的全路径
                    String path = PhotoUtils.getRealPathFromURI(aty, data.getData());
                    PhotoUtils.onPhotoFromPick(aty, PHOTO_REQUEST_CUT, path, data);
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:// 拍照设置头像并修改
                // The camera returns its image in tempFile rather than in data, so the result code
                // is what shows that a photo was taken.
                if (resultCode == Activity.RESULT_OK) {
                    // 得到图片的全路径
                    String path = PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile));
                    PhotoUtils.onPhotoFromCamera(aty, PHOTO_REQUEST_CUT, path);
                }
                break;
            case PHOTO_REQUEST_CUT:// 裁切头像图片并上传
                // The crop screen returns a file path in the "path" extra. The bitmap is shown at
                // once, and its bytes are kept in imageBytes for uploadImage.
                if (data != null) {
                    tmpImgPath = data.getStringExtra("path");
                    Bitmap b = PhotoUtils.getBitmapFromPath(tmpImgPath);
                    head_photo.setImageBitmap(b);
                    imageBytes = PhotoUtils.Bitmap2Bytes(b);
                    uploadImage();
                }
                break;
            // 修改各种资料
            case REAL_NAME:
                // setValue writes the returned text into the field and then posts it under NAME.
                setValue(real_name_textview, data, NAME);
                break;

            case DESC:
                // An empty result is ignored, so it never clears the stored intro. The intro is
                // only cached in desc and shown in no view here.
                if (data != null && data.getStringExtra("data").length() > 0) {
                    desc = data.getStringExtra("data");
                    submit(DESCRIPTION);
                }
                break;
            case EMAIL:
                setValue(email, data, EMAIL_2);
                break;
            case ADDRESS:
                // Like the intro, but the address is also shown in txt_address before it is
                // posted.
                if (data != null && data.getStringExtra("data").length() > 0) {
                    address = data.getStringExtra("data");
                    setText(txt_address, address);
                    submit(ADDRESS_2);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向服务器更新用户资料
     *
     * @param flag
     */
    private void submit(String flag) {
        // Builds an object with just the one key for this flag; an unmatched flag leaves it empty,
        // and it is posted anyway. For BIRTH, the shown date text is turned into a timestamp.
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
                valueMap.put(BIRTH, Utils.getTimestamp(birthday_textview.getText().toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, valueMap, true, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                KJLoger.debug("log:" + obj.toString());
                try {
                    int status = obj.optInt("status");
                    // Status 0 means success. The "data" field is parsed into a DoctorInfo that
                    // replaces the session copy, and DoctorInfoEvent is posted. Any other status
                    // shows the server's "message" as a toast.
                    if (status == 0) {
                        DoctorInfo info = JSON.parseObject(obj.getString("data"), DoctorInfo.class);
                        SessionManager.getInstance().setDoctorInfo(info);
                        EventBus.getDefault().post(new DoctorInfoEvent());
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

    private byte[] imageBytes;

    /**
     * Runs on a new thread because avfile.save() is the blocking form of the save. The file is
     * saved first so getUrl has a value when submit(PHOTO) reads new_head_url.
     */
    private void uploadImage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String time = SystemTool.getDataTime("yyMMddHHmmss");
                try {
                    AVObject avobject = new AVObject("Post");
                    AVFile avfile = new AVFile("head", imageBytes);
                    avfile.save();
                    // The file is stored on a "Post" object under a key made of the current
                    // yyMMddHHmmss time, which is twelve digits.
                    avobject.put(time, avfile);

                    new_head_url = avfile.getUrl();
                    submit(PHOTO);
                    // After the background save succeeds, the cropped temp file is deleted; a
                    // failure only shows its message.
                    avobject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ViewInject.toast(e.getMessage());
                            } else {
                                FileUtils.deleteFile(tmpImgPath);
                            }
                        }
                    });
                } catch (AVException e2) {
                    KJLoger.debug(e2.getMessage());
                    ViewInject.toast(e2.getMessage());
                }
            }
        });
        thread.start();

    }

    /**
     * The model value is both the request code and the "resultCode" extra. DESC opens the intro
     * screen, ADDRESS opens the address screen, and any other value opens the generic editor.
     */
    private void edit(String s, int model) {
        Bundle b = new Bundle();
        b.putString("data", s);
        b.putInt("resultCode", model);
        if (model == DESC) {
            showActivityForResult(aty, IntroActivity.class, model, b);
        } else if (model == ADDRESS) {
            showActivityForResult(aty, EditAddressActivity.class, model, b);
        } else {
            showActivityForResult(aty, EditActivity.class, model, b);
        }
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Clearing focus first lets a field still being edited post its value before the
            // screen closes.
            clearAllFocus();
            Intent i = new Intent();
            // Tells the caller that nothing was returned; field changes have already been posted
            // on their own.
            aty.setResult(RESULT_CANCELED, i);
            aty.finish();
        }
    };

    View.OnClickListener maleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The text is set before submit because submit(GENDER) reads its value from
            // sex_textview.
            sex_textview.setText(R.string.male);
            sexDialog.cancel();
            // 提交修改到服务器
            submit(GENDER);
        }
    };

    View.OnClickListener femaleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            sex_textview.setText(R.string.female);
            sexDialog.cancel();
            // 提交修改到服务器
            submit(GENDER);
        }
    };

    /**
     * Maps null to "" and returns any other value unchanged.
     */
    private String isNullValue(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * A null msg leaves the view as it was; semicolons are removed, so "A;B" shows as "AB".
     */
    private void setText(TextView textview, String msg) {
        if (msg != null) {
            textview.setText(msg.replace(";", ""));
        }
    }

    /**
     * Does nothing for a null intent or an empty "data" extra. Otherwise the text is set first,
     * since submit reads the value back from the view.
     */
    private void setValue(TextView textview, Intent data, String flag) {
        if (data == null || data.getStringExtra("data").length() == 0) {
            return;
        }
        textview.setText(data.getStringExtra("data"));
        submit(flag);
    }

    /**
     * Posted after a text field save gets a response or fails. It stores the session user id and
     * refills every field from the session.
     */
    public void onEvent(MineFragmentRefreshEvent event) {

        // Stores the session user's id and then refills the views; setInfo detaches the birthday
        // watcher while it refills, so the refill posts nothing.
        PreferenceUtils.setUerId(aty,
                String.valueOf(SessionManager.getInstance().getDoctorInfo().getId()));
        setInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoUtils.recycle(head_bitmap);
        PhotoUtils.recycle(head_bitmap2);
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(aty);
    }

    /**
     * On focus loss, hides the keyboard and posts the field's text under a key chosen by field:
     * "name", "linkage" or "email". Empty text posts nothing. An email that fails
     * StringUtils.isEmail shows a toast and leaves key null, so nothing is sent.
     */
    public void setFocusChangeListener(final EditText edit) {
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    String key = null;
                    String s = edit.getText().toString();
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
                        // Built for every non-empty text, but it is posted only when a key was
                        // chosen.
                        JSONObject value = new JSONObject();
                        if (key != null) {
                            try {
                                value.put(key, s);
                                VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true, new Response
                                        .Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject obj) {

                                        try {
                                            int status = obj.optInt("status");
                                            if (status == 0) {
                                                DoctorInfo me = JSON.parseObject(obj.getString("data"), DoctorInfo
                                                        .class);

                                                // A success replaces the session user and stores its
                                                // id as the user id preference.
                                                SessionManager.getInstance().setDoctorInfo(me);
                                                PreferenceUtils.setUerId(aty,
                                                        String.valueOf(me.getId()));

                                            } else {
                                                ViewInject.toast(obj.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Posted after any server response, including a non-zero
                                        // status, and after a network error, which refills the
                                        // stored value.
                                        EventBus.getDefault().post(new MineFragmentRefreshEvent());

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        VolleyHttp.getInstance().networkErr.onErrorResponse(volleyError);
                                        EventBus.getDefault().post(new MineFragmentRefreshEvent());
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
     * Clearing focus fires the focus listener of whichever field held it, which posts that field's
     * value.
     */
    public void clearAllFocus() {
        real_name_textview.clearFocus();
        micro_blog.clearFocus();
        email.clearFocus();
    }


    /**
     * Posts the birthday on every change to the field's text; setInfo detaches it while filling
     * the field from the session.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            submit(BIRTH);
        }

    };
}
