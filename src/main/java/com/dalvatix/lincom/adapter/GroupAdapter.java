/*
 * Binds each map in the list to a contact-group row. The row shows the map's "group" value as text
 * and shows the check image only while its "selected" flag is true.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dalvatix.lincom.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class GroupAdapter extends KJAdapter<HashMap<String, Object>> {

    public GroupAdapter(AbsListView view, ArrayList<HashMap<String, Object>> mDatas) {
        super(view, mDatas, R.layout.lincom_contact_group_item);
    }

    @Override
    public void convert(AdapterHolder helper, HashMap<String, Object> item, boolean isScrolling) {
        helper.setText(R.id.group, item.get("group").toString());

        ImageView img = helper.getView(R.id.selected);
        // "selected" must hold a non-null Boolean, otherwise the cast and unboxing throw; GONE
        // means the image takes no space when unselected.
        if ((Boolean)item.get("selected")) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
    }
}
