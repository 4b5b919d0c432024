/*
 * Shows the doctor's four certificate images from the session and lets the user replace the two
 * qualification certificates (pic_3 and pic_4) by camera or gallery, then submit them. A tap on
 * update_1 or update_2 records the slot in button_click and opens the picker. onActivityResult
 * decodes and compresses the image, shows it, and calls uploadImage, which saves the bytes to AVOS
 * cloud storage on a background thread and keeps the returned URL in photo_url_1 or photo_url_2.
 * upload then posts the non-empty URLs to the server, and on status 0 updates the session record
 * and moves on to LicenseingActivity. button_click, imageBytes and the URL fields are shared by
 * the picker result, the upload thread and the submit.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PhotoUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.MaterialRippleLayout;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class LicenseSucceedActivity extends KJActivity {
    /**
     * Request codes handed to PhotoUtils.getPhoto and matched again in onActivityResult, so they
     * must stay distinct.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.success_imageView)
    ImageView success_imageView;
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.hint)
    TextView hint;
    @BindView(id = R.id.pic_1)
    ImageView pic_1;
    @BindView(id = R.id.pic_2)
    ImageView pic_2;
    @BindView(id = R.id.pic_3)
    ImageView pic_3;
    @BindView(id = R.id.pic_4)
    ImageView pic_4;
    @BindView(id = R.id.mr_upload, click = true)
    MaterialRippleLayout mr_upload;
    @BindView(id = R.id.update_1, click = true)
    TextView update_1;
    @BindView(id = R.id.update_2, click = true)
    TextView update_2;
    @BindView(id = R.id.update, click = true)
    Button update;

    /**
     * Compressed bytes of the latest pick, written on the UI thread in onActivityResult and read
     * by the upload thread.
     */
    private byte[] imageBytes;

    /**
     * The file name is chosen once when the activity is built, so every camera capture in this
     * instance writes to the same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory()
            + "/lincom", PhotoUtils.getPhotoFileName());
    /**
     * An empty string means this slot was not replaced; upload leaves that key out of the request.
     */
    private String photo_url_1 = "";
    private String photo_url_2 = "";
    private Bitmap bitmap;
    private Bitmap bitmap2;
    /**
     * 1 selects the first qualification slot (pic_3, photo_url_1) and 2 the second (pic_4,
     * photo_url_2). It is set before the picker opens and read again when the result and the
     * upload finish.
     */
    private int button_click = 1;
    private ProgressDialog dialog;


    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_license_succeed);

    }

    @Override
    public void initData() {
        super.initData();
        // When the doctor info is not loaded yet, only a toast is shown and the image views keep
        // their layout defaults.
        if (SessionManager.getInstance().getDoctorInfo() != null) {
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert1(), pic_1);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert2(), pic_2);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert1(), pic_3);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert2(), pic_4);
        } else {
            ViewInject.toast(getString(R.string.loding_info));
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.update:
                upload();
                break;
            case R.id.update_1:
                button_click = 1;
                // Both buttons share tempFile and the request codes, so button_click is the only
                // thing that tells the two slots apart.
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            case R.id.update_2:
                button_click = 2;
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                // A cancelled camera writes nothing, and the file may still hold an earlier photo.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (!tempFile.exists()) {
                    ViewInject.toast(getString(R.string.img_not_exsit));
                    return;
                }
                // The degree read from the saved file is applied to the decoded bitmap before
                // compression, so the preview and the uploaded bytes carry the same rotation.
                int degree = PhotoUtils.readPictureDegree(PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile)));
                bitmap = PhotoUtils.rotaingImageView(degree, PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                bitmap2 = PhotoUtils.compressImage(bitmap);
                // If compression yields null, nothing is shown or uploaded and the earlier URL for
                // that slot is kept.
                if (bitmap2 != null) {
                    imageBytes = PhotoUtils.Bitmap2Bytes(bitmap2);
                    if (button_click == 1) {
                        pic_3.setImageBitmap(bitmap2);
                    } else if (button_click == 2) {
                        pic_4.setImageBitmap(bitmap2);
                    }
                    uploadImage();
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // data is null when the user leaves the gallery without choosing; the chosen image
                // skips the rotation step used for camera photos.
                if (data != null) {
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
                    bitmap2 = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(bitmap2);
                    if (button_click == 1) {
                        pic_3.setImageBitmap(bitmap2);
                    } else if (button_click == 2) {
                        pic_4.setImageBitmap(bitmap2);
                    }
                    uploadImage();
                }
                break;
            default:
                break;
        }
        // Called after the switch so KJActivity still sees every result, including the early-break
        // cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage() {
        // Held until the file is saved, so no submit or other pick comes before its URL.
        dialog = ViewInject.getprogress(aty, getString(R.string.send_request), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The timestamp becomes the field name on the Post object, so each upload adds a
                // differently named field unless two land within the same second.
                String time = SystemTool.getDataTime("yyMMddHHmmss");
                try {
                    AVObject avObject = new AVObject("Post");
                    AVFile avFile = new AVFile("head", imageBytes);
                    // save() blocks until the upload completes, which is why this runs off the UI
                    // thread; getUrl is read only after it returns.
                    avFile.save();
                    avObject.put(time, avFile);
                    if (button_click == 1) {
                        photo_url_1 = avFile.getUrl();
                    } else if (button_click == 2) {
                        photo_url_2 = avFile.getUrl();
                    }
                    // The Post record is saved asynchronously and only reports errors. The URL is
                    // already stored, so a failure here does not clear photo_url_1 or photo_url_2.
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ViewInject.toast(e.getMessage());
                            }
                        }
                    });
                } catch (AVException e) {
                    // On a failed save the slot's URL keeps its previous value, so a later submit
                    // sends the older URL or leaves the key out.
                    KJLoger.debug(e.getMessage());
                    ViewInject.toast(e.getMessage());
                }
                // Placed after the try/catch so the dialog closes whether the save succeeded or
                // failed.
                dialog.dismiss();
            }
        });
        thread.start();
    }

    private void upload() {
        // This local dialog shadows the field, so submitting does not replace the reference
        // uploadImage's thread dismisses.
        final ProgressDialog dialog = ViewInject.getprogress(aty, getResources().getString(R.string.send_request), false);
        JSONObject value = new JSONObject();
        try {
            // Only replaced slots are sent; with no picks, an empty JSON object is posted.
            if (!StringUtils.isEmpty(photo_url_1)) {
                value.put("qualPermitCert1", photo_url_1);
            }
            if (!StringUtils.isEmpty(photo_url_2)) {
                value.put("qualPermitCert2", photo_url_2);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, value, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                dialog.cancel();
                KJLoger.debug("log:" + obj.toString());
                try {
                    // optInt returns 0 when status is absent, so such a response also takes the
                    // success branch.
                    int status = obj.optInt("status");
                    if (status == 0) {
                        if (SessionManager.getInstance().getDoctorInfo() != null) {
                            if (!StringUtils.isEmpty(photo_url_1)) {
                                SessionManager.getInstance().getDoctorInfo().setQualPermitCert1(photo_url_1);
                            }
                            if (!StringUtils.isEmpty(photo_url_2)) {
                                SessionManager.getInstance().getDoctorInfo().setQualPermitCert2(photo_url_2);
                            }
                            // The in-memory session copy is updated so LicenseingActivity, which
                            // reads the same session, shows the new URLs; certify status 1 marks
                            // the record as submitted.
                            SessionManager.getInstance().getDoctorInfo().setCertifyStatus(1);
                        }
                        showActivity(aty, LicenseingActivity.class);
                        finish();
                    } else {
                        // getString throws when message is missing, and the exception is only
                        // printed, so no toast appears.
                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error just closes the dialog; the user sees no message and can
                        // submit again.
                        dialog.cancel();
                    }
                }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are held in fields until here, so they are recycled only when the activity
        // is destroyed.
        PhotoUtils.recycle(bitmap);
        PhotoUtils.recycle(bitmap2);
    }
}
