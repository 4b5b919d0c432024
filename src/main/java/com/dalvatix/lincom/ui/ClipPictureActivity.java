/*
 * Lets the user crop a local image and returns the path of the cropped file. setRootView reads
 * "path" and "code" from the intent, loads the image with PhotoUtils and hands it to the
 * ClipImageLayout. The clip button gets its listener only when loading succeeds. A tap clips and
 * saves on a background thread, then sets the result with the new path in "path" and finishes.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.PhotoUtils;
import com.dalvatix.lincom.view.clip.ClipImageLayout;

import java.io.File;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;

public class ClipPictureActivity extends KJActivity {
    private ClipImageLayout mClipImageLayout;

    private ProgressDialog dialog;
    private String path;
    private int code;

    @Override
    public void setRootView() {
        setContentView(R.layout.clipimage);
        // 设定全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        path = getIntent().getStringExtra("path");
        code = getIntent().getIntExtra("code", 0);
        // An empty path, a missing file or a failed decode only shows a toast. The page stays
        // open, and its clip button does nothing.
        if (TextUtils.isEmpty(path) || !(new File(path)).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        } else {
            Bitmap bitmap = PhotoUtils.getLocalImage(new File(path), 600, 600);
            if (bitmap == null) {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            } else {
                mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
                mClipImageLayout.setBitmap(bitmap);
                // 获得button
                Button mButton = (Button) findViewById(R.id.id_action_clip);
                mButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Kept in a field so the worker thread can cancel it once saving is done.
                        dialog = ViewInject.getprogress(aty, "正在处理图片", true);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // These locals shadow the outer bitmap and path fields: they hold
                                // the cropped image and a new file under LinCom on external
                                // storage, named by the current time in milliseconds.
                                Bitmap bitmap = mClipImageLayout.clip();
                                String path = Environment.getExternalStorageDirectory() + "/LinCom/" + System.currentTimeMillis() + ".png";
                                PhotoUtils.savePhotoToSDCard(bitmap, path);
                                dialog.cancel();
                                Intent intent = new Intent();
                                // The caller reads the saved file's location from the "path"
                                // extra.
                                intent.putExtra("path", path);
                                setResult(code, intent);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).start();
                    }
                });

            }
        }

    }
}
