/*
 * Base for letter-sorted lists whose items give their sort letters through ZimuSort. getView
 * inflates or reuses a row, then shows the letter header only on the first row of each letter. It
 * then calls the subclass's bind, which normally fills the row through the shared show helper. A
 * section number is the char code of an item's first sort letter. getPositionForSection finds the
 * first row with that letter by a linear scan. The list must already be sorted by letter, or
 * headers repeat.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.Job;
import com.dalvatix.lincom.domain.ZimuSort;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A list sorted by letter; the first row of each letter shows it as a header. A section is the
 * char of a sort letter.
 */
public abstract class SortListAdapter<T extends ZimuSort> extends BaseAdapter implements SectionIndexer {
    protected Context mContext;
    /**
     * Held by reference and not copied; updateListView swaps it.
     */
    private List<T> list;

    public SortListAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lincom_sort_item, parent, false);
        }
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        // With letters A, A, B, row 1 gives section 'A', whose first row is 0, so its header is
        // hidden; row 2 is the first B and shows B.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(list.get(position).getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        // bind runs after the header is set, on every call, including on reused rows.
        bind(view, list.get(position));
        return view;
    }

    /** Shows one item in its row. */
    protected abstract void bind(View view, T item);

    /** Shows the photo (or the default head) and the name; with a job, also the hospital and title. */
    protected static void show(View view, String photo, String name, Job job) {
        ImageView head = (ImageView) view.findViewById(R.id.head_photo);
        // An empty or null photo URL falls back to the default head image.
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayImage(photo, head);
        } else {
            head.setImageResource(R.drawable.doctor_head);
        }
        ((TextView) view.findViewById(R.id.name)).setText(name);
        // A null job leaves the hospital and title views in whatever state the row already had.
        if (job != null) {
            TextView hospital = (TextView) view.findViewById(R.id.hospital);
            TextView depart = (TextView) view.findViewById(R.id.depart);
            hospital.setVisibility(View.VISIBLE);
            depart.setVisibility(View.VISIBLE);
            hospital.setText(job.getHospital());
            depart.setText(job.getTitle());
        }
    }

    @Override
    public Object[] getSections() {
        // There is no array of sections; the section numbers are the char codes instead.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The sort letters must not be empty, because charAt(0) is read; 'B' gives section 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * @return the first row whose sort letter is the section's char, or -1 if there is none
     */
    @Override
    public int getPositionForSection(int section) {
        // This scan runs once per getView, so binding a row costs time in proportion to the list
        // length.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
