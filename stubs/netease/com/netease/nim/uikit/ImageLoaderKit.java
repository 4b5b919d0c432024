// Stand-in for the app's copy of the NetEase IM UI kit's ImageLoaderKit: image display through Universal Image Loader.
package com.netease.nim.uikit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvatix.lincom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class ImageLoaderKit {

    /** Doctor heads: the default head while loading, for no url and on failure. */
    public static DisplayImageOptions DoctorheadImageOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.doctor_head)
            .showImageForEmptyUri(R.drawable.doctor_head)
            .showImageOnFail(R.drawable.doctor_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** While a list scrolls: only an image already in memory, else the default; nothing is loaded. */
    public static void displayImageByScrolling(String url, ImageView imageView, int defaultResId) {
        List<Bitmap> cached = url == null ? null
                : MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        if (cached == null || cached.isEmpty()) {
            imageView.setImageResource(defaultResId);
        } else {
            imageView.setImageBitmap(cached.get(0));
        }
    }
}
