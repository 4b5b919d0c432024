/*
 * Lets a ViewPager reuse page views. destroyItem detaches a page view and stores it in a deque,
 * and instantiateItem passes a stored view to getView as convertView. The page object is the View
 * itself.
 */
package com.dalvatix.lincom.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PagerAdapter that hands the views of pages gone off screen back to getView for reuse, like a
 * list adapter's convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Deque<View> recycled = new ArrayDeque<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when nothing is stored, so getView must then inflate a new view.
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // push and poll both use the head, so the most recently removed view is reused first.
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }
}
