/*
 * Feeds a banner pager with at most three image pages taken from the shared Constant.cps entries.
 * Each page is an ImageView loaded through Universal Image Loader. Tapping a page opens
 * ShareWebViewActivity with that entry's web URL, text and picture URL. setInfiniteLoop switches
 * the count to Integer.MAX_VALUE and makes getPosition wrap positions modulo size.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvatix.lincom.ui.ShareWebViewActivity;
import com.dalvatix.lincom.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    /**
     * Used only on recycled views to decide whether to return them unchanged; image URLs come from
     * Constant.cps instead.
     */
    private List<String> imageIdList;

    /**
     * Fixed at construction, so later changes to Constant.cps do not change the page count.
     */
    private int size;
    private boolean isInfiniteLoop;

   public ImagePagerAdapter(Context context, List<String> imageIds) {
        this.context = context;
        this.imageIdList = imageIds;
        // At most 3 pages, fewer when Constant.cps holds fewer entries.
        this.size = Math.min(3, Constant.cps.size());
        isInfiniteLoop = false;
    }

    /**
     * Finite mode shows size pages. Infinite mode reports Integer.MAX_VALUE so paging can
     * continue, and getPosition wraps each position.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * get real position
     */
    private int getPosition(int position) {
        // For example, with size 3 in infinite mode, position 7 maps to page 1.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        ImageLoader mImageLoader=ImageLoader.getInstance();
        // A new ImageView is created when there is no recycled view, and its holder is stored as
        // the tag so a recycled view can find it again.
        if (view == null) {
            holder = new ViewHolder();
            view = new ImageView(context);
            holder.imageView = (ImageView) view;
            view.setTag(holder);
        } else {
            // For a recycled view, returns it as is, with no image reload and no new listener,
            // when imageIdList is null or smaller than the real position.
            if(imageIdList==null || imageIdList.size()<getPosition(position))
                return view;
            holder = (ViewHolder) view.getTag();
        }
        // size is at most the size of Constant.cps, so the wrapped position is always in range.
        String uri = Constant.cps.get(getPosition(position)).getPic_url();
        new File(uri).exists();
        // Caching in memory and on disk means swiping back to a page does not fetch the image
        // again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        mImageLoader.displayImage(uri, (ImageView) view, options);
        // The listener is replaced on every bind, so a recycled page opens the entry for its
        // current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the entry's web URL as "url", its information text as "title"
                // and its picture URL as "path".
                Bundle bd = new Bundle();
                bd.putString("url", Constant.cps.get(getPosition(position)).getWeb_url());
                bd.putString("title", Constant.cps.get(getPosition(position)).getInformation());
                bd.putString("path", Constant.cps.get(getPosition(position)).getPic_url());
                Intent intent = new Intent();
                intent.putExtras(bd);
                intent.setClass(context, ShareWebViewActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
