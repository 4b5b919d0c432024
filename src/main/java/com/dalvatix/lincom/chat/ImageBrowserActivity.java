/*
 * Shows a single image full screen in a zoomable PhotoView. Callers launch it through go with a
 * URL. onCreate loads that URL with Universal Image Loader and a progress bar follows the load. A
 * tap on the photo closes the screen.
 */
package com.dalvatix.lincom.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.dalvatix.lincom.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.kymjs.kjframe.utils.StringUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity {
    /**
     * Intent extra key for the image URL; go writes it and onCreate reads it back.
     */
    public static String URL_KEY = "ImageActivity_url";
    /**
     * Intent extra key under which go stores the path argument.
     */
    private static final String PATH = "path";
    private PhotoView images;
    private ProgressBar mProgressBar;

    /**
     * Starts the activity only when url is non-empty; a null or empty url returns without doing
     * anything, whatever path holds.
     */
    public static void go(Context cxt, String path, String url) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.putExtra(URL_KEY, url);
            intent.putExtra(PATH, path);
            intent.setClass(cxt, ImageBrowserActivity.class);
            cxt.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_brower_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        images = (PhotoView) findViewById(R.id.images);
        Intent intent = this.getIntent();
        // This is the only input the screen uses to find its image.
        String url = intent.getStringExtra(URL_KEY);
        // The progress bar is shown when loading starts and hidden when loading completes, fails
        // or is cancelled.
        ImageLoader.getInstance().displayImage(url, images, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Any single tap on the photo finishes the activity; the tap coordinates passed in are
        // ignored.
        images.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();
            }
        });
    }
}
