/*
 * Feeds an ExpandableListView with orders grouped by month. Each TDealMonth in group_list is a
 * group row showing its month and an expand arrow. Each TDealDetail in that month's deals list is
 * a child row showing the patient photo and name, the service name, the creation time and a styled
 * status label. Counts and items are read directly from group_list, so setGroup_list must be
 * called before the list asks for rows. setAct must be called before a child row is tapped,
 * because the click listener opens OrderDetailActivity from act and passes the deal id under the
 * "id" extra. Group views are inflated fresh on each call, while child views reuse convertView and
 * reset every field they show.
 */
package com.dalvatix.lincom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.TDealDetail;
import com.dalvatix.lincom.domain.TDealMonth;
import com.dalvatix.lincom.enumeration.OrderStatusEnum;
import com.dalvatix.lincom.ui.OrderDetailActivity;
import com.dalvatix.lincom.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.widget.RoundImageView;

public class OrderListExpandableListViewAdapter extends
	BaseExpandableListAdapter {
    /**
     * Used to inflate both layouts and to read colors; it is set by the constructor or by
     * setContext.
     */
    private Context context;
    /**
     * Holds one entry per month group, and its order is the group order on screen.
     */
    private List<TDealMonth> group_list;
    /**
     * Activity that starts the order detail screen when a child row is clicked; it stays null
     * until setAct is called.
     */
    private Activity act;

    public Activity getAct() {
        return act;
    }


    public void setAct(Activity act) {
        this.act = act;
    }


    public Context getContext() {
        return context;
    }


    public void setContext(Context context) {
        this.context = context;
    }


    public List<TDealMonth> getGroup_list() {
        return group_list;
    }


    public void setGroup_list(List<TDealMonth> group_list) {
        this.group_list = group_list;
    }

    public OrderListExpandableListViewAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getGroupCount() {
        return group_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that month's deals list, so a month with no deals shows a
        // group row with no children.
        return group_list.get(groupPosition).getDeals().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group_list.get(groupPosition).getDeals().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so a child id is unique only together with its
        // group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
	return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
	    View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(
                R.layout.lincom_help_group, null);
        TDealMonth tm = group_list.get(groupPosition);

        TextView monthView = (TextView) convertView.findViewById(R.id.txt);
        monthView.setText(tm.getMonth());

        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The divider under a group row is always shown, whether the group is expanded or not.
        convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);

        // Expanded groups show arrow_down and collapsed groups show arrow_up.
        if (isExpanded) {
            img.setBackgroundResource(R.drawable.arrow_down);
        } else {
            img.setBackgroundResource(R.drawable.arrow_up);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
	    boolean isLastChild, View convertView, ViewGroup parent) {
        final TDealDetail dd = (TDealDetail) getChild(groupPosition,
                childPosition);

        // Rows are recycled, so every field below is set on each call to clear whatever a
        // previously shown deal left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.lincom_order_item, null);
        }


        RoundImageView imageView = (RoundImageView)convertView.findViewById(R.id.head_photo);
        TextView nameView = (TextView)convertView.findViewById(R.id.real_name);
        TextView servicenameView = (TextView) convertView.findViewById(R.id.order_type);
        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        TextView orderStatusView = (TextView) convertView.findViewById(R.id.status);

        View line = convertView.findViewById(R.id.line);
        // The divider is hidden under the last child of each group, except the last child of the
        // last group, where it stays visible. For example, with 3 groups the last child of group 2
        // keeps its line, while the last child of group 0 loses it.
        if (isLastChild) {
            line.setVisibility(View.GONE);
            if (groupPosition == this.getGroupCount() - 1) {
                line.setVisibility(View.VISIBLE);
            }

        } else {
            line.setVisibility(View.VISIBLE);
        }

        // A deal with no patient shows no photo and no name.
        String photo = dd.getPatient() == null ? null : dd.getPatient().getPhoto();
        String name = dd.getPatient() == null ? "" : dd.getPatient().getName();


        // getCreatedTs is taken as milliseconds since the epoch, turned into a Date, and formatted
        // by DateUtil.
        String timeStr = DateUtil.fortmat2yyyyMMddHHmm(new Date(dd.getCreatedTs()));

        ImageLoader.getInstance().displayImage(photo,imageView);
        servicenameView.setText(dd.getServiceName());
        // The formatted time is followed by padding spaces and a fixed label.
        timeView.setText(timeStr+"         下单");
        nameView.setText(name);
        // The label text comes from getStatus, while the style chosen below comes from the numeric
        // getStatusInt.
        orderStatusView.setText(dd.getStatus());

        // Only UNACCEPT gets the blue border with sys_blue text. ACCEPT, REFUSE, VISIT, CANCEL,
        // REFUND, EVALUATE and FINISH all get the gray border with footer_text_color. For example,
        // a status equal to ACCEPT's index fails the first test and gets the gray style.
        int status = dd.getStatusInt();
        if(status==OrderStatusEnum.UNACCEPT.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_blue);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.sys_blue));
        }else   if(status==OrderStatusEnum.ACCEPT.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.REFUSE.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.VISIT.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.CANCEL.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.REFUND.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.EVALUATE.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }else   if(status==OrderStatusEnum.FINISH.getIndex()){
            orderStatusView.setBackgroundResource(R.drawable.shape_home_button_border_gray);
            orderStatusView.setTextColor(getContext().getResources().getColor(R.color.footer_text_color));
        }



        // A new listener is attached on every bind and captures the current deal dd, so a recycled
        // row opens the deal it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act,OrderDetailActivity.class);
                intent.putExtra("id", dd.getId());
                act.startActivity(intent);
            }
        });
	return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	// Children report themselves as selectable so the list lets child rows take part in clicks.
	return true;
    }
}
