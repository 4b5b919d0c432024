/*
 * Lets the doctor fill four license photo slots and submit their image URLs for certification.
 * Tapping a slot records its number in button_click and opens the camera or gallery.
 * onActivityResult decodes, compresses and displays the image, and uploadImage then stores it with
 * the AVOS cloud SDK on a worker thread. The resulting URL goes into that slot's photo_url field.
 * The certifyStatus extra decides whether the stored URLs and images are loaded first and what the
 * bottom button does. upload posts all four URL fields at once, updates the session on status 0
 * and closes.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.MineFragmentRefreshEvent;
import com.dalvatix.lincom.enumeration.CertifyStatusEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PhotoUtils;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 类描述:证照采集页面
 * License upload screen with four photo slots. pic_1/pic_2 map to workPermitCert1/2 and
 * pic_3/pic_4 to qualPermitCert1/2.
 */
public class LicenseActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    @BindView(id = R.id.pic_1,click = true)
    ImageView pic_1;

    @BindView(id = R.id.pic_2,click = true)
    ImageView pic_2;

    @BindView(id = R.id.pic_3,click = true)
    ImageView pic_3;

    @BindView(id = R.id.pic_4,click = true)
    ImageView pic_4;

    /**
     * widgetClick has no case for this id; its action comes only from the listener initWidget sets
     * for the certify status.
     */
    @BindView(id = R.id.upload,click = true)
    Button button;


    /**
     * bitmap holds the decoded pick and bitmap2 its compressed copy. Each new pick replaces both,
     * and onDestroy recycles whichever are held last.
     */
    private Bitmap bitmap;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * One file is shared by all four slots. The camera writes into it, and onActivityResult takes
     * it only when the camera returns RESULT_OK, since a cancelled camera leaves an earlier photo.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/lincom", PhotoUtils.getPhotoFileName());
    /**
     * Each slot's URL starts empty and is filled by initPhotoUrl from the session or by
     * uploadImage after an upload. upload sends all four as they stand, so on a first upload any
     * slot never filled is sent as "".
     */
    private String photo_url_1="";
    private String photo_url_2="";
    private String photo_url_3="";
    private String photo_url_4="";
    /**
     * Slot 1 to 4 tapped last. widgetClick sets it before opening the picker, and onActivityResult
     * and the upload thread read it later to pick the view and URL field.
     */
    private int button_click=1;

    /**
     * The same placeholder serves for loading, an empty URI and a failed load, so a slot without a
     * stored URL looks like an empty slot.
     */
    private DisplayImageOptions LicenseImageOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.selector_license_pic).showImageForEmptyUri(R.drawable.selector_license_pic)
            .showImageOnFail(R.drawable.selector_license_pic).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    private Bitmap bitmap2;

    /**
     * Bytes of bitmap2, handed to the upload thread through this field rather than as an argument.
     */
    private byte[] imageBytes;

    /**
     * Only uploadImage's dialog is kept here, so mHandler can cancel it from the main thread;
     * upload uses a local dialog of its own.
     */
    private ProgressDialog dialog;


    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_licensed_pic);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
        // A missing extra reads as 0, and which branch that takes depends on which
        // CertifyStatusEnum index equals 0. If no index matches, no listener is set on the button
        // here.
        int certifyStatus = getIntent().getIntExtra("certifyStatus", 0);
        // Awaiting certification: the slots start empty, no stored images are loaded, and the
        // button submits with type 0.
        if (certifyStatus == CertifyStatusEnum.AWAIT.getIndex()) {
            button.setText(getString(R.string.upload));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload(0);
                }
            });
        }else if (certifyStatus == CertifyStatusEnum.UNDER_WAY.getIndex()){
            // Under review: the stored URLs and images are shown and the button only shows a hint.
            // Slot taps still open the picker and uploadImage still runs, but nothing submits the
            // new URLs in this state.
            initPhotoUrl();
            button.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundColor(getResources().getColor(R.color.font_color));
            button.setText(R.string.licensed_ing);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewInject.toast(getString(R.string.licensed_hint7));
                }
            });
            initPic();
        }else if (certifyStatus == CertifyStatusEnum.SUCCEED.getIndex()){
            // Succeeded and refused both load the stored data and resubmit with type 1; only the
            // order of the setup calls differs.
            initPhotoUrl();
            button.setText(R.string.licensed_hint8);
            initPic();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   upload(1);
                }
            });
        }else if (certifyStatus == CertifyStatusEnum.REFUSE.getIndex()){
            initPhotoUrl();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload(1);
                }
            });
            button.setText(R.string.licensed_hint8);
            initPic();
        }

    }


    /**
     * Precondition: the session's doctor info must be non-null, since it is dereferenced here
     * without a check.
     */
    private void initPhotoUrl()
    {
        photo_url_1 = SessionManager.getInstance().getDoctorInfo().getWorkPermitCert1();
        photo_url_2 = SessionManager.getInstance().getDoctorInfo().getWorkPermitCert2();
        photo_url_3 = SessionManager.getInstance().getDoctorInfo().getQualPermitCert1();
        photo_url_4 = SessionManager.getInstance().getDoctorInfo().getQualPermitCert2();
    }

    /**
     * The guard tests the SessionManager instance, not its doctor info, so getDoctorInfo() must
     * still be non-null for the four displayImage calls.
     */
    private void initPic()
    {
        if(SessionManager.getInstance()!=null) {
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert1(), pic_1, LicenseImageOption);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert2(), pic_2, LicenseImageOption);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert1(), pic_3, LicenseImageOption);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert2(), pic_4, LicenseImageOption);
        }
        else{
            ViewInject.toast(this.getString(R.string.loding_info));
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Every slot shares tempFile and the same request codes; only button_click tells the
        // result handler which slot the image belongs to.
        switch (v.getId()) {
            case R.id.pic_1:
                button_click = 1;
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            case R.id.pic_2:
                button_click = 2;
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            case R.id.pic_3:
                button_click = 3;
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            case R.id.pic_4:
                button_click = 4;
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera reported success but wrote no file; the method returns here without
                // calling super.onActivityResult.
                if (!tempFile.exists()) {
                    ViewInject.toast(getString(R.string.img_not_exsit));
                    return;
                } else {
                    // The rotation from readPictureDegree is applied to the decoded camera image
                    // before it is compressed, so the display and the upload both get the rotated
                    // image.
                    int degree = PhotoUtils.readPictureDegree(PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile)));
                    bitmap = PhotoUtils.rotaingImageView(degree, PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                    bitmap2 = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(bitmap2);
                    if(button_click == 1){
                        pic_1.setImageBitmap(bitmap2);
                    }else if (button_click ==2){
                        pic_2.setImageBitmap(bitmap2);
                    }else if (button_click ==3){
                        pic_3.setImageBitmap(bitmap2);
                    }else if (button_click ==4){
                        pic_4.setImageBitmap(bitmap2);
                    }

                    uploadImage();
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // The gallery branch checks only that data is non-null and not the resultCode, and
                // it applies no rotation step.
                if (data != null) {
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());

                    bitmap2 = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(bitmap2);
                    if(button_click == 1){
                        pic_1.setImageBitmap(bitmap2);
                    }else if (button_click ==2){
                        pic_2.setImageBitmap(bitmap2);
                    }else if (button_click ==3){
                        pic_3.setImageBitmap(bitmap2);
                    }else if (button_click ==4){
                        pic_4.setImageBitmap(bitmap2);
                    }
                    uploadImage();
                }
                break;
        }
        // Reached for every request code except the missing camera file case, which returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * avFile.save() blocks until the upload finishes, so it runs on a new thread while the
     * progress dialog covers the screen. The slot URL is assigned only if that save returns
     * without an AVException.
     */
    private void uploadImage(){
        dialog = ViewInject.getprogress(aty, getString(R.string.send_request), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The timestamp string is used as the field name under which the file is put on
                // the Post object.
                String time = SystemTool.getDataTime("yyMMddHHmmss");
                try {
                    AVObject avObject = new AVObject("Post");
                    // imageBytes is read when the thread runs, not when it is started, so it holds
                    // the bytes of the latest pick at that moment.
                    AVFile avFile = new AVFile("head", imageBytes);
                    avFile.save();
                    avObject.put(time, avFile);
                    // button_click is also read at this moment, after the save, to choose which
                    // URL field receives the new URL.
                    if(button_click ==1) {
                        photo_url_1 = avFile.getUrl();
                    }
                    else if(button_click ==2) {
                        photo_url_2 = avFile.getUrl();
                    }
                    else if(button_click ==3) {
                        photo_url_3 = avFile.getUrl();
                    }
                    else if(button_click ==4) {
                        photo_url_4 = avFile.getUrl();
                    }
                    // The Post object is saved in the background after the thread moves on. A
                    // failure there only shows its message and does not undo the slot URL already
                    // set.
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ViewInject.toast(e.getMessage());
                            }
                        }
                    });

                    // Sent after avFile.save() succeeded; on AVException the error is shown and it
                    // is sent as well.
                    mHandler.sendEmptyMessage(0);
                } catch (AVException e) {
                    KJLoger.debug(e.getMessage());
                    ViewInject.toast(e.getMessage());
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so messages from the
     * upload thread are handled there. What 0 cancels the uploadImage dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialog.cancel();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * type only selects the success message: 0 for a first upload, 1 for an update. Unlike the job
     * screen, the body is flat, e.g.
     * {"workPermitCert1":url1,"workPermitCert2":url2,"qualPermitCert1":url3,"qualPermitCert2":url4}.
     */
    private void upload(final int type)
    {
        final ProgressDialog dialog = ViewInject.getprogress(aty,getResources().getString(R.string.send_request), false);
        JSONObject valueMap = new JSONObject();

        try{
            valueMap.put("workPermitCert1", photo_url_1);

            valueMap.put("workPermitCert2", photo_url_2);

            valueMap.put("qualPermitCert1", photo_url_3);

            valueMap.put("qualPermitCert2", photo_url_4);
        }catch (JSONException e){
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.GET_ME_URL, valueMap, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                dialog.cancel();
                KJLoger.debug("log:"+obj.toString());
                try {
                    int status = obj.optInt("status");
                    if (status == 0) {
                        // On status 0 the session takes the sent URLs, and certifyStatus becomes 1
                        // whatever the type. Then the mine screen is told to refresh and this one
                        // closes; on any failure it stays open for another try.
                        SessionManager.getInstance().getDoctorInfo().setWorkPermitCert1(photo_url_1);
                        SessionManager.getInstance().getDoctorInfo().setWorkPermitCert2(photo_url_2);
                        SessionManager.getInstance().getDoctorInfo().setQualPermitCert1(photo_url_3);
                        SessionManager.getInstance().getDoctorInfo().setQualPermitCert2(photo_url_4);
                        SessionManager.getInstance().getDoctorInfo().setCertifyStatus(1);
                        EventBus.getDefault().post(new MineFragmentRefreshEvent());
                        if (type ==0) {
                            ViewInject.toast(getString(R.string.upload_success));
                        }else{

                            ViewInject.toast(getString(R.string.update_success));
                        }
                        finish();
                    }
                    else
                    {
                        // The server's own message is shown. If the reply has no "message" key,
                        // getString throws a JSONException, which is caught below, and no toast
                        // appears.
                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the dialog with no message and leaves the screen open,
                // keeping the uploaded URLs for another try.
                dialog.cancel();
            }
        }, null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last pair of bitmaps is recycled here, after the activity's views are torn
        // down.
        PhotoUtils.recycle(bitmap);
        PhotoUtils.recycle(bitmap2);
    }

}
