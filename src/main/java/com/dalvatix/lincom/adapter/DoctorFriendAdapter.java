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
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.domain.Job;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.widget.RoundImageView;

/**
 * The doctor friends, sorted by letter, with a letter header on the first row of each letter.
 */
public class DoctorFriendAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<Doctor> list;

    public DoctorFriendAdapter(Context mContext, List<Doctor> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<Doctor> list) {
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
        Doctor mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lincom_sort_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.head_photo = (RoundImageView) view.findViewById(R.id.head_photo);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.hospital = (TextView) view.findViewById(R.id.hospital);
            viewHolder.depart = (TextView) view.findViewById(R.id.depart);
            viewHolder.hospital.setVisibility(View.VISIBLE);
            viewHolder.depart.setVisibility(View.VISIBLE);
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
        Job job = mContent.getJob();
        viewHolder.hospital.setText(job == null ? null : job.getHospital());
        viewHolder.depart.setText(job == null ? null : job.getTitle());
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
        TextView hospital;
        TextView depart;
    }
}
