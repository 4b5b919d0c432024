/*
 * Binds Province items to rows of the lincom_sys_msg_item layout, which is also used by the system
 * message lists, showing the province name as the title.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.job.Province;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ProvinceAdapter extends KJAdapter<Province> {
    public ProvinceAdapter(AbsListView view, List<Province> mDatas) {
	super(view, mDatas, R.layout.lincom_sys_msg_item);
    }

    @Override
    public void convert(AdapterHolder helper, Province item, boolean isScrolling) {

        // The arrow is made visible on every bind, so each province row shows it.
        helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
	helper.setText(R.id.title, item.getName());
    }
}
