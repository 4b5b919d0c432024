/*
 * Lists conversation members, with the final cell used as an add-member button. Every position
 * except the last binds the UserInfo at that position. The last position always inflates a fresh
 * view with the add-member selector as the photo background and no name, and ignores the list item
 * there. So the list needs one extra trailing element beyond the real members.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.widget.RoundImageView;

public class ConvMemberAdapter extends BaseAdapter{
    private Context mContext;
    private List<UserInfo> list = null;

    public ConvMemberAdapter(Context mContext, List<UserInfo> list) {
        this.mContext = mContext;
        this.list = list;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        // Only indexes below size minus one are members; with a list of 4, positions 0 to 2 bind
        // members and position 3 becomes the add cell.
        if(position<list.size()-1) {
            UserInfo mContent = list.get(position);
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.lincom_conv_member_item, null);
                viewHolder.name = (TextView) view.findViewById(R.id.member_name);
                viewHolder.head_photo = (RoundImageView) view
                        .findViewById(R.id.head_photo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A null entry skips binding, so the row keeps whatever the reused view last showed.
            if(mContent != null) {
                viewHolder.name.setText(mContent.getName());

                if (mContent.getPhoto() != null && !"".equalsIgnoreCase(mContent.getPhoto().trim())) {
                    ImageLoader.getInstance().displayImage(
                            mContent.getPhoto(),
                            viewHolder.head_photo);
                } else {
                    viewHolder.head_photo.setImageResource(R.drawable.doctor_head);
                }
            }
        } else {
            // The add cell is always inflated anew and never uses the recycled view, so it cannot
            // show a member's leftover name or photo.
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.lincom_conv_member_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.member_name);
            viewHolder.head_photo = (RoundImageView) view
                    .findViewById(R.id.head_photo);
            view.setTag(viewHolder);
            // The selector is set as the background, not the image, of the photo view.
            viewHolder.head_photo.setBackgroundResource(R.drawable.selector_add_member);
        }
        return view;
    }

    final static class ViewHolder {
        TextView name;
        RoundImageView head_photo;
    }
}
