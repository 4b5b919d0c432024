/*
 * Shows income as an expandable list with one group per month. Each group is a Deals, and its
 * children are the Deal objects returned by getDeals. Both group_list and act come in through
 * setters after construction. Every count and lookup reads group_list, so it must be set before
 * the list view asks for rows. A tap on a deal builds a string array from the deal and starts
 * IncomeDetailActivity from act, so act must be set before any child can be tapped.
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
import com.dalvatix.lincom.domain.Deal;
import com.dalvatix.lincom.domain.Deals;
import com.dalvatix.lincom.ui.IncomeDetailActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;

import java.util.List;

/**
 * Income grouped by month; each group is a Deals and its children are that month's deals. A tap on
 * a deal opens IncomeDetailActivity through act. Call setGroup_list before the list is shown.
 */
public class IncomeListExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Stays null until setGroup_list is called; the count methods read it straight away.
     */
    private List<Deals> group_list;
    /**
     * Only the child click uses it, to build the Intent and start the detail screen.
     */
    private Activity act;

    public IncomeListExpandableListViewAdapter(Context context) {
        this.context = context;
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    /**
     * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
     * it.
     */
    public void setGroup_list(List<Deals> group_list) {
        this.group_list = group_list;
    }

    @Override
    public int getGroupCount() {
        return group_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group: the first deal of every month has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lincom_help_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt)).setText(group_list.get(groupPosition).getMonth());
        // The line view is shown for every group header.
        convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // An expanded group shows the down arrow; a collapsed group shows the up arrow.
        img.setBackgroundResource(isExpanded ? R.drawable.arrow_down : R.drawable.arrow_up);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final Deal deal = (Deal) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lincom_income_item, parent, false);
        }
        // The time is formatted once, so the row and the detail screen show the same text.
        final String time = Utils.timestamp2Str(deal.getCreatedTs(), Constant.TIME_FORMAT);
        ((TextView) convertView.findViewById(R.id.real_name)).setText(deal.getPatientName());
        ((TextView) convertView.findViewById(R.id.order_type)).setText(deal.getPatientDesc());
        ((TextView) convertView.findViewById(R.id.time)).setText(time);
        ((TextView) convertView.findViewById(R.id.price)).setText(deal.getPrice());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IncomeDetailActivity reads: payer, payment, pay time, income type, id, status.
                Intent intent = new Intent(act, IncomeDetailActivity.class);
                // Positional array: index 0 name, 1 price, 2 time, 3 service name, 4 id as text, 5
                // status.
                intent.putExtra("data", new String[]{deal.getPatientName(), deal.getPrice(), time,
                        deal.getServiceName(), String.valueOf(deal.getId()), deal.getStatus()});
                act.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
