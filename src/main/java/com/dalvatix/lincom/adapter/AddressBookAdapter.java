package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.AddressBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.widget.RoundImageView;

/**
 * The patient address book, sorted by letter; the first row of each letter shows it as a header.
 * A section is the char of a sort letter.
 */
public class AddressBookAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<AddressBook> list;

    public AddressBookAdapter(Context mContext, List<AddressBook> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<AddressBook> list) {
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
        AddressBook mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lincom_sort_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.head_photo = (RoundImageView) view.findViewById(R.id.head_photo);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mContent.getPhoto())) {
            ImageLoader.getInstance().displayImage(mContent.getPhoto(), viewHolder.head_photo);
        } else {
            viewHolder.head_photo.setImageResource(R.drawable.doctor_head);
        }
        viewHolder.name.setText(mContent.getName());
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * @return the first row whose sort letter is the section's char, or -1 if there is none
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    final static class ViewHolder {
        TextView catalog;
        RoundImageView head_photo;
        TextView name;
    }
}
