/*
 * Lets the user save the QR code from the current session's doctor info to the device. Tapping
 * save downloads the image into the app's save folder as qr.png and, on success, adds it to the
 * system gallery. The back button closes the screen.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.view.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.FileUtils;

public class AddYourselfActivity extends KJActivity{
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.save, click = true)
    TextView save;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_add_yourself);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.save:
                final File folder = FileUtils.getSaveFolder(Constant.saveFolder);
                File tmp = new File(folder + "/qr.png.tmp");
                // Any existing qr.png.tmp file in the save folder is deleted before the download
                // starts.
                if (tmp.exists()) {
                    tmp.delete();
                }
                // Without doctor info in the session there is no QR URL, so a loading notice is
                // shown instead of downloading.
                if(SessionManager.getInstance().getDoctorInfo() != null) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The handler saves the response body to qr.png, and only onSuccess goes on to
                    // the gallery step.
                    FileAsyncHttpResponseHandler fileHandler = new FileAsyncHttpResponseHandler(new File(folder + "/qr.png")) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            ViewInject.toast("下载成功");
                            saveImageToGallery(aty, folder + "/qr.png");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            ViewInject.toast("下载失败");
                        }
                    };
                    // The request goes to the QR code URL held by the session's doctor info, with
                    // no query parameters.
                    client.get(SessionManager.getInstance().getDoctorInfo().getQrCode(), null, fileHandler);
                } else {
                    ViewInject.toast(getString(R.string.loding_info));
                }
                break;
        }
    }

    /**
     * 将图片保存到系统图库
     */
    public static void saveImageToGallery(Context context, String fileName) {
        try {
            // insertImage copies the file into the MediaStore under the title "qr"; a missing file
            // is only logged, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    fileName, "qr", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileName))));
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
        public void onClick(View v) {
            finish();
        }
    };
}
