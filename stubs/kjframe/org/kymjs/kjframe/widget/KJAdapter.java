// Stands in for KJFrame's org.kymjs.kjframe.widget.KJAdapter: a list adapter that binds rows through convert.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {

    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected boolean isScrolling;
    protected Context mCxt;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.mDatas = asList(mDatas);
        this.mItemLayoutId = itemLayoutId;
        mCxt = view.getContext();
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
                // rows bound while scrolling are bound again once the list stops
                if (!isScrolling) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private static <T> List<T> asList(Collection<T> data) {
        return data == null || data instanceof List ? (List<T>) data : new ArrayList<T>(data);
    }

    public void refresh(Collection<T> datas) {
        mDatas = asList(datas);
        notifyDataSetChanged();
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = convertView == null
                ? new AdapterHolder(LayoutInflater.from(mCxt).inflate(mItemLayoutId, parent, false))
                : (AdapterHolder) convertView.getTag();
        convert(holder, getItem(position), isScrolling);
        return holder.getConvertView();
    }
}
